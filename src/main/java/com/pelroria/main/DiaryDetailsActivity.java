package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.AttachmentsAdapter;
import com.pelroria.util.adapters.DiaryDeliveryReportAdapter;

import java.util.ArrayList;

/*
 * Shows one diary an employee or corporate manager sent, and its delivery report: for each class
 * the diary went to, which students have read it and which have not. The callers pass the Diary
 * under "diary" and the class shown first under "selectedClassId".
 */
public class DiaryDetailsActivity extends ParentEyeMainActivity {

    Context context = this;
    Diary selectedDiary;
    /** The class whose students the report lists; the class spinner changes it. */
    int selectedClassId;
    String userRole;
    ArrayList<ClassSubject> reportClassList = new ArrayList<>();
    ArrayList<Student> readStudents = new ArrayList<>();
    ArrayList<Student> notReadStudents = new ArrayList<>();
    /** True while the "Read" tab is shown. */
    boolean showingRead = true;
    boolean classSpinnerReady = false;
    Spinner classSpinner;
    Button readTab, notReadTab;
    ListView reportList;
    TextView reportEmpty;
    ParentEyeProgressDialog parentEyeProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_details_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Diary");

        selectedDiary = (Diary) getIntent().getSerializableExtra("diary");
        selectedClassId = getIntent().getIntExtra("selectedClassId", 0);
        SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userRole = preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        ((TextView) findViewById(R.id.diary_details_subject)).setText(selectedDiary.getSubject());
        ((TextView) findViewById(R.id.diary_details_content)).setText(selectedDiary.getContent());
        TextView from = (TextView) findViewById(R.id.diary_details_from);
        if (selectedDiary.getFromInfo() != null) {
            from.setText("From: " + selectedDiary.getFromInfo());
        } else {
            from.setVisibility(View.GONE);
        }
        String dateTime = (selectedDiary.getDate() != null ? selectedDiary.getDate() : "")
                + (selectedDiary.getTime() != null ? "  " + selectedDiary.getTime() : "");
        ((TextView) findViewById(R.id.diary_details_date_time)).setText(dateTime.trim());
        TextView recipients = (TextView) findViewById(R.id.diary_details_recipients);
        if (selectedDiary.getRecipientDetails() != null && !selectedDiary.getRecipientDetails().equals("")) {
            recipients.setText("To: " + selectedDiary.getRecipientDetails());
        } else {
            recipients.setVisibility(View.GONE);
        }

        // Attachments in a grid four wide, as on the other details screens. The list may be null
        // even when the flag is set, so both are checked.
        RecyclerView attachmentView = (RecyclerView) findViewById(R.id.diary_details_attachments);
        if (selectedDiary.isHasAttachment() && selectedDiary.getAttachmentList() != null
                && selectedDiary.getAttachmentList().size() > 0) {
            attachmentView.setLayoutManager(new GridLayoutManager(this, 4));
            attachmentView.setAdapter(new AttachmentsAdapter(this, selectedDiary.getAttachmentList(), "Diary", false));
        } else {
            attachmentView.setVisibility(View.GONE);
        }

        Button forward = (Button) findViewById(R.id.diary_details_forward);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardDiary();
            }
        });

        classSpinner = (Spinner) findViewById(R.id.diary_details_class_spinner);
        classSpinner.setVisibility(View.GONE);
        readTab = (Button) findViewById(R.id.diary_details_read_tab);
        notReadTab = (Button) findViewById(R.id.diary_details_not_read_tab);
        reportList = (ListView) findViewById(R.id.diary_details_report_list);
        reportEmpty = (TextView) findViewById(R.id.diary_details_report_empty);
        readTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showingRead = true;
                showReport();
            }
        });
        notReadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showingRead = false;
                showReport();
            }
        });

        // Only staff send diaries, so every user type but the corporate manager goes back to the
        // employee's home.
        setRoleHomeTabListeners(userRole.equals(ParentEyeConstant.CORPORATEMANAGER) ? userRole : ParentEyeConstant.EMPLOYEE);
        updateUnreadCount();

        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);
        loadDeliveryReport();
    }

    /**
     * Fetches the report of selectedClassId. The answer holds "diary" → "deliveryReport" (one entry
     * per student of that class with its read status) and "diary" → "classList" (every class the
     * diary went to, for the class spinner).
     */
    private void loadDeliveryReport() {
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface reportInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                JSONUtil jsonUtil = new JSONUtil();
                ArrayList<Student> students = jsonUtil.getStudentListFromStudentDiary(response, true);
                readStudents = new ArrayList<>();
                notReadStudents = new ArrayList<>();
                for (Student student : students) {
                    if ("Read".equals(student.getDiary().getStatus())) {
                        readStudents.add(student);
                    } else {
                        notReadStudents.add(student);
                    }
                }
                if (!classSpinnerReady) {
                    setupClassSpinner(jsonUtil.getClassSubjectListForDiaryDeliveryReport(response));
                }
                showReport();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                readStudents = new ArrayList<>();
                notReadStudents = new ArrayList<>();
                showReport();
                CommonService commonService = new CommonService();
                reportEmpty.setVisibility(View.VISIBLE);
                if (!commonService.isNetworkAvailableorNot(context)) {
                    reportEmpty.setText(getResources().getText(R.string.no_internet_connection));
                } else {
                    reportEmpty.setText(getResources().getText(R.string.no_network_connection));
                }
            }
        };
        String url = "https://school-app.example/index.php/schoolApi/diary/id/" + selectedDiary.getId()
                + "/schoolClassId/" + selectedClassId + "/deliveryReport/1";
        new ParentEyeDataProvider(reportInterface).doGetRequest(getApplicationContext(), url);
    }

    /**
     * Lists the diary's classes, preselecting selectedClassId. With a single class there is nothing
     * to choose, so the spinner stays hidden. Picking another class reloads the report.
     */
    private void setupClassSpinner(ArrayList<ClassSubject> classList) {
        classSpinnerReady = true;
        reportClassList = classList;
        if (reportClassList.size() <= 1) {
            return;
        }
        classSpinner.setVisibility(View.VISIBLE);
        ArrayAdapter<ClassSubject> classAdapter = new ArrayAdapter<ClassSubject>(this, R.layout.subject_spinner_dropdown, reportClassList);
        classAdapter.setDropDownViewResource(R.layout.subject_spinner_text);
        classSpinner.setAdapter(classAdapter);
        for (int i = 0; i < reportClassList.size(); i++) {
            if (reportClassList.get(i).getClassId() == selectedClassId) {
                classSpinner.setSelection(i);
            }
        }
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the preselected class once; only a change reloads.
                int classId = reportClassList.get(position).getClassId();
                if (classId != selectedClassId) {
                    selectedClassId = classId;
                    loadDeliveryReport();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows the students of the chosen tab. The adapter's status decides the time shown: when read
     * for "Read", when sent otherwise.
     */
    private void showReport() {
        readTab.setText("Read (" + readStudents.size() + ")");
        notReadTab.setText("Not Read (" + notReadStudents.size() + ")");
        readTab.setTextColor(getResources().getColor(showingRead ? R.color.colorPrimary : R.color.basicFontColor));
        notReadTab.setTextColor(getResources().getColor(showingRead ? R.color.basicFontColor : R.color.colorPrimary));

        ArrayList<Student> shown = showingRead ? readStudents : notReadStudents;
        reportList.setAdapter(new DiaryDeliveryReportAdapter(this, shown, showingRead ? "Read" : "Not Read"));
        // The list sits in the page's scroll view, so it is given the height of all its rows.
        reportList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calculateHeight(reportList)));
        if (shown.size() == 0) {
            reportEmpty.setVisibility(View.VISIBLE);
            reportEmpty.setText(showingRead ? "No student has read this diary yet" : "All students have read this diary");
        } else {
            reportEmpty.setVisibility(View.GONE);
        }
    }

    private int calculateHeight(ListView listView) {
        int totalHeight = 0;
        for (int i = 0, len = listView.getCount(); i < len; i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight + (listView.getDividerHeight() * listView.getCount());
    }

    /**
     * Opens the diary composer filled with this diary. Users other than corporate managers also
     * pass the class as the first recipient, which the composer reads under "className".
     */
    private void forwardDiary() {
        Intent intent = new Intent(DiaryDetailsActivity.this, ComposeDiaryActivity.class);
        intent.putExtra("diary", selectedDiary);
        if (!userRole.equals(ParentEyeConstant.CORPORATEMANAGER)) {
            ClassSubject classSubject = null;
            SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            ArrayList<ClassSubject> loginClasses = new JSONUtil().getClassSubjectListFromLoginResponse(preferences.getString("loginResponse", ""));
            for (ClassSubject loginClass : loginClasses) {
                if (loginClass.getClassId() == selectedClassId) {
                    classSubject = loginClass;
                }
            }
            // A class the user does not teach is taken from the report's class list.
            if (classSubject == null) {
                classSubject = new ClassSubject(selectedClassId, "");
                for (ClassSubject reportClass : reportClassList) {
                    if (reportClass.getClassId() == selectedClassId) {
                        classSubject = reportClass;
                    }
                }
            }
            intent.putExtra("className", classSubject);
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
