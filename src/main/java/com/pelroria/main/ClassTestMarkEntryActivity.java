/*
 * Shows one class test from the intent extras and lets a teacher enter and save each student's
 * mark. onCreate fills the header views from the test, then requests the student list for the test
 * and, if it is not empty, builds a MarkEntryAdapter over it in the RecyclerView.
 * saveStudentEvaluationmark posts one student's mark and writes "Saved" or "Error Occured" into
 * that student's row, found by its list position. The action-bar Save button hands off to the
 * adapter's saveStudentsMark. Back and home both open a confirm dialog, and only its OK button
 * finishes the activity with RESULT_OK.
 */
package com.pelroria.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Student;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.adapters.MarkEntryAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClassTestMarkEntryActivity extends AppCompatActivity {
    /**
     * Filled in onCreate. If reading the extras throws first, they stay null and the header is
     * never filled.
     */
    public TextView dateView, topicView, titleView,monthYearView;
    /**
     * Set in onCreate and read again in saveStudentEvaluationmark for the
     * evaluationActivitySubjectId field.
     */
    private EvaluationActivitySubject classTest;
    private int schoolClassId;
    private RecyclerView studentRecylerView;
    /**
     * Stays null until a non-empty student list arrives. The Save button checks for that, but the
     * save callbacks do not.
     */
    private MarkEntryAdapter markEntryAdapter;
    /**
     * Replaced on each load. The save callbacks look rows up in it by position.
     */
    private ArrayList<Student> listOfStudentWithMark;
    private String schoolClassName;
    private TextView maxmark;
    private Button exitBtn;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Never filled, so the analytics event carries no parameters.
     */
    private Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_test_mark_entry);
        firebaseAnalytics=FirebaseAnalytics.getInstance(this);
        bundle=new Bundle();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(getResources().getDrawable(R.mipmap.back_arrow));
        try
        {
            // All three extras must be present. A missing schoolClassId fails when the null is
            // unboxed to int, which jumps to the catch.
            classTest=(EvaluationActivitySubject)getIntent().getExtras().getSerializable("classTest");
            schoolClassId=(int) getIntent().getExtras().get("schoolClassId");
            schoolClassName=(String) getIntent().getExtras().get("schoolClassName");
            getSupportActionBar().setTitle("Class Test"+"-"+schoolClassName);
            dateView = (TextView) findViewById(R.id.class_test_list_item_date);
            monthYearView = (TextView) findViewById(R.id.class_test_list_item_month_year);
            topicView = (TextView) findViewById(R.id.class_test_list_item_name);
            titleView = (TextView) findViewById(R.id.class_test_list_item_title);
            maxmark = (TextView) findViewById(R.id.max_mark_for_class_test);

           
            studentRecylerView = (RecyclerView) findViewById(R.id.recylerview_student_class_test_mark_entry);
            setClassTestDetailsToCard(classTest);
            setStudentDetailsToRecylerView(classTest,studentRecylerView);
        }catch (Exception e){e.printStackTrace();FirebaseCrash.log("CrashFromClassTestMarkEntry_"+e.getMessage());
            getSupportActionBar().setTitle("Class Test");}

    }

    private void setClassTestDetailsToCard(EvaluationActivitySubject classTest) {
        // The output uses the default locale, so the month name follows the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date testDate = null;
        try {
            // The date must be yyyy-MM-dd. For example, 2019-03-07 shows "07" and, in an English
            // locale, "Mar-2019". If parsing fails, testDate stays null and the date fields stay unset.
            testDate = sdf.parse(classTest.getDate());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        if (testDate != null) {
            dateView.setText(DateFormat.format("dd", testDate));
            monthYearView.setText(DateFormat.format("MMM-yyyy", testDate));
        }
        topicView.setText(classTest.getName());
        titleView.setText("Topic: "+classTest.getTopic());
        maxmark.setText("Max Mark :"+classTest.getMaxMark());
    }
   
    private void setStudentDetailsToRecylerView(final EvaluationActivitySubject classTest, final RecyclerView studentRecylerView) {
        ParentEyeDataInterface parentEyeDataInterface=new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
               // This empty list is at once replaced by the parsed result.
               listOfStudentWithMark=new ArrayList<>();
                JSONUtil jsonUtil=new JSONUtil();
              listOfStudentWithMark= jsonUtil.getStudentListForClassTestMarkEntry(response);
                // On an empty list no adapter is set, so markEntryAdapter stays null and Save does
                // nothing.
                if(listOfStudentWithMark.size()>0){
                    markEntryAdapter=new MarkEntryAdapter(ClassTestMarkEntryActivity.this,listOfStudentWithMark,classTest,schoolClassId);
                    studentRecylerView.setLayoutManager(new LinearLayoutManager(ClassTestMarkEntryActivity.this,LinearLayoutManager.VERTICAL,false));
                    studentRecylerView.setAdapter(markEntryAdapter);

                }
            }

            // On an error a message is shown and the screen keeps an empty list.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ClassTestMarkEntryActivity.this, "Could not load students", Toast.LENGTH_SHORT).show();
            }
        };
        // The test id is appended as the last path segment.
        String url="https://app.school-diary.example/index.php/api/classTestMarkList/id/"+classTest.getId();
        ParentEyeDataProvider parentEyeDataProvider=new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(this,url);
        Log.i("url",url);
    }
    
    /**
     * Sends one student per request, always under index 0. The position must still index
     * listOfStudentWithMark when the reply comes, or the callbacks throw.
     */
    public void saveStudentEvaluationmark(final Student student, final int position) {
        // The key/value map is handed to doPostRequest as the form of the request.
        Map<String, String> headers = new HashMap<>();
        headers.put("StudentAcademicEvaluationV1[0][evaluationActivitySubjectId]", String.valueOf(classTest.getId()));
        headers.put("StudentAcademicEvaluationV1[0][studentId]", String.valueOf(student.getId()));
        // The mark is sent as the string the Student holds, with no check on it here.
        headers.put("StudentAcademicEvaluationV1[0][mark]", student.getMark());
        headers.put("StudentAcademicEvaluationV1[0][schoolClassId]", String.valueOf(schoolClassId));
        ParentEyeDataInterface parentEyeDataInterface=new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                // Any response body counts as success. Its content is not read.
                listOfStudentWithMark.get(position).setSaveStatus("Saved");
                markEntryAdapter.notifyItemChanged(position);

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listOfStudentWithMark.get(position).setSaveStatus("Error Occured");
                markEntryAdapter.notifyItemChanged(position);
            }
        };
        String url="https://app.school-diary.example/index.php/api/studentAcademicEvaluationV1";
        ParentEyeDataProvider parentEyeDataProvider=new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doPostRequest(this,url,headers);
        Log.i("url",url);

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                discardMessage();
                // Returns false after showing the dialog, so leaving happens only through the
                // dialog's OK.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so the back key cannot close the screen without
        // confirmation.
        discardMessage();
    }
    
    public void discardMessage() {

        final Dialog dialog = new Dialog(ClassTestMarkEntryActivity.this);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));
        // set the custom dialog components - text and buttons
        dialog.show();
        // The views are looked up after show(), from the dialog's own layout.
        Button dialogok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button dialogcancl = (Button) dialog.findViewById(R.id.dialog_cancel);
        TextView dialogtext = (TextView) dialog.findViewById(R.id.dialog_info);
        dialogtext.setText("Are you sure want to exit?");
        dialogok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                goBack();
            }
        });
        // if cancel button is clicked, close the custom dialog
        dialogcancl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }
    
    private void goBack() {

        new Intent();
        // Reports RESULT_OK with no data, whether or not any mark was saved.
        setResult(RESULT_OK);
        finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Stores this menu in a static field of GuardianMainActivity that other screens share,
        // replacing any menu kept there.
        GuardianMainActivity.actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, GuardianMainActivity.actionBarMenu);
        MenuItem switchDetails = GuardianMainActivity.actionBarMenu.findItem(R.id.switch_guardian);
        switchDetails.setVisible(true);
        // Reuses the switch_guardian item's action view as the Save button. This cast needs that
        // action view to be a Button.
        exitBtn = (Button) MenuItemCompat.getActionView(switchDetails);
        exitBtn.setBackgroundColor(ClassTestMarkEntryActivity.this.getResources().getColor(R.color.colorPrimary));
        exitBtn.setText("Save");
        exitBtn.setTextSize(18);
        exitBtn.setTextColor(ClassTestMarkEntryActivity.this.getResources().getColor(R.color.colorWhite));
        try{
            exitBtn.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged on every click, even before the list has loaded.
                    firebaseAnalytics.logEvent("T_classTestMarkEntry_savemark",bundle);
                    // the adapter exists only once the student list has loaded
                    if (markEntryAdapter != null) {
                        markEntryAdapter.saveStudentsMark();
                    }
                }

            });
        }catch (Exception e){e.printStackTrace();FirebaseCrash.log("ClassTest_error_"+e.getMessage());}
        return super.onCreateOptionsMenu(menu);
    }
    
    
}
