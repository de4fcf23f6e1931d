package com.pelroria.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Subject;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Compose screen for a new homework of one class. HomeworkFragment passes the class selected in
 * its strip as the ClassSubject extra "className". The subjects of that class are loaded for the
 * teacher; the homework is posted to the homework endpoint, and the screen closes on success so
 * the list (which reloads on resume) shows it.
 */
public class ComposeHomeworkActivity extends ParentEyeMainActivity {

    Context context = this;
    ClassSubject classSubject;
    ArrayList<Subject> subjectList = new ArrayList<>();
    Spinner subjectSpinner;
    EditText title, description, reference;
    TextView submissionDateView;
    Button send;
    /** The chosen submission date as the server takes it (yyyy-MM-dd); empty when none was picked. */
    String submissionDate = "";
    ParentEyeProgressDialog parentEyeProgressDialog;
    int userRoleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_homework_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Homework");

        classSubject = (ClassSubject) getIntent().getSerializableExtra("className");
        SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userRoleId = preferences.getInt("current_userrole_id_1", 0);

        ((TextView) findViewById(R.id.compose_homework_class)).setText("To: " + classSubject.getClassName());
        subjectSpinner = (Spinner) findViewById(R.id.compose_homework_subject);
        title = (EditText) findViewById(R.id.compose_homework_title);
        description = (EditText) findViewById(R.id.compose_homework_description);
        reference = (EditText) findViewById(R.id.compose_homework_reference);
        submissionDateView = (TextView) findViewById(R.id.compose_homework_submission_date);
        send = (Button) findViewById(R.id.compose_homework_send);
        Button pickDate = (Button) findViewById(R.id.compose_homework_pick_date);
        Button discard = (Button) findViewById(R.id.compose_homework_discard);

        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);
        loadSubjects();

        pickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar today = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, month, dayOfMonth);
                        submissionDate = new SimpleDateFormat("yyyy-MM-dd").format(picked.getTime());
                        // Shown the way the homework list shows submission dates.
                        submissionDateView.setText(new SimpleDateFormat("dd-MMM-yy").format(picked.getTime()));
                        submissionDateView.setError(null);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                // A submission date lies ahead: earlier days cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
                datePickerDialog.show();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in this order; only the first failure is shown.
                if (subjectSpinner.getSelectedItem() == null) {
                    Toast.makeText(context, "Please select a subject", Toast.LENGTH_SHORT).show();
                } else if (title.getText().toString().trim().length() == 0) {
                    title.setError("Homework title can not be blank");
                } else if (description.getText().toString().trim().length() == 0) {
                    description.setError("Homework description can not be blank");
                } else {
                    sendHomework();
                }
            }
        });

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardHomework();
            }
        });
    }

    /**
     * Loads the subjects the teacher has in this class into the subject spinner, from the same
     * endpoint the class tests use.
     */
    private void loadSubjects() {
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface subjectsInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                subjectList = new JSONUtil().getSubjectsListFromJson(context, response);
                ArrayAdapter<Subject> subjectAdapter = new ArrayAdapter<Subject>(context, R.layout.subject_spinner_dropdown, subjectList);
                subjectAdapter.setDropDownViewResource(R.layout.subject_spinner_text);
                subjectSpinner.setAdapter(subjectAdapter);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                new CommonService().isNetworkAvailable(getApplicationContext());
            }
        };
        String apiUrl = "https://app.example/index.php/parentEyeApi/subjects/userRoleId/" + userRoleId
                + "/schoolClassId/" + classSubject.getClassId();
        new ParentEyeDataProvider(subjectsInterface).doGetRequest(getApplicationContext(), apiUrl);
    }

    /**
     * Posts the homework with the field names the homework list reads back. The send button stays
     * disabled while the request is out.
     */
    private void sendHomework() {
        send.setEnabled(false);
        parentEyeProgressDialog.DialogShow();

        Subject subject = (Subject) subjectSpinner.getSelectedItem();
        Map<String, String> params = new HashMap<>();
        params.put("school_class_id", String.valueOf(classSubject.getClassId()));
        params.put("subject_id", String.valueOf(subject.getId()));
        params.put("title", title.getText().toString());
        params.put("description", description.getText().toString());
        params.put("reference", reference.getText().toString());
        // Sent only when a date was picked; the list shows no submission date otherwise.
        if (!submissionDate.equals("")) {
            params.put("submission_date", submissionDate);
        }
        params.put("added_by_id", String.valueOf(userRoleId));

        ParentEyeDataInterface homeworkInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                Toast.makeText(context, "Homework sent", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The form keeps its input, so the user can send again.
                parentEyeProgressDialog.DialogHide();
                send.setEnabled(true);
                Toast.makeText(context, "Error while sending homework", Toast.LENGTH_SHORT).show();
                new CommonService().isNetworkAvailable(getApplicationContext());
            }
        };
        new ParentEyeDataProvider(homeworkInterface).doPostRequest(getApplicationContext(), "http://secure.schoolportal.example/api/homework/", params);
    }

    /**
     * Leaves at once when nothing was typed; otherwise asks first, as the other composers do.
     */
    private void discardHomework() {
        if (title.getText().toString().length() == 0 && description.getText().toString().length() == 0
                && reference.getText().toString().length() == 0) {
            finish();
            return;
        }
        confirmDiscard("Discard this homework?");
    }

    @Override
    public void onBackPressed() {
        discardHomework();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            discardHomework();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
