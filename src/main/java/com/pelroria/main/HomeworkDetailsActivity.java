/*
 * Shows one homework passed in the launching intent under "homework": a deleted item gets a
 * placeholder layout, otherwise title, text, dates, subject, teacher, recipients and attachments
 * are bound to views. The user role from the shared preferences file decides what is shown:
 * guardians don't see the recipient line, other roles also read a classSubject extra, and a
 * guardian opening an unread item triggers a server call that marks it read for the selected
 * student. setClickListners wires the bottom menu, each item restarting the role's main activity
 * in a fresh task. Back and up both open the homework list first when the screen came from a push
 * notification.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Student;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.adapters.AttachmentsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * 
 * This class will show the homework details of a particular homework on click of that homework.
 */
public class HomeworkDetailsActivity extends ParentEyeMainActivity {

    //Context to be used in this class
    Context context = this;
    //This object will contain the details of homework to show in screen;
    public Homework selectedHomework;
    /**
     * Bound only when the homework isn't deleted; on the deleted layout they stay null.
     */
    TextView title, description, reference, date, monthYear, today, toClassStudent, subjectName, submissionDate, subjectTeacher;
    ArrayList<Student> students;
    /**
     * Set only for non-guardian roles, from the classSubject extra.
     */
    ClassSubject classSubject;
    /**
     * Read from preferences only when a guardian opens an unread homework; otherwise it stays 0.
     */
    int selectedStudentId;
    RecyclerView myRecyclerView;
    ArrayList<Attachment> attachmentArray;
    AttachmentsAdapter attachmentsAdapter;
    Typeface roboto;
    /**
     * Found in setClickListners; homeworkMenu is also clicked by back and up to reach the homework
     * list.
     */
    private FrameLayout diaryMenu;
    private FrameLayout homeMenu;
    private FrameLayout notificationMenu;
    private FrameLayout messageMenu;
    private FrameLayout homeworkMenu;
    /**
     * Read in onCreate and compared with the guardian string and CorporateManager to choose what
     * is shown and which activity the menu opens.
     */
    String userRole;
    /**
     * Recomputed on each back or up press from the intent's from extra, and empty when that extra
     * is absent.
     */
    String from;

    /**
     * Set from the homework in onCreate before any view lookup; when true the detail views aren't
     * bound and onCreateOptionsMenu inflates no menu.
     */
    boolean isDeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a Homework under "homework", since the layout choice depends on
        // it.
        selectedHomework = (Homework) getIntent().getSerializableExtra("homework");
        if (selectedHomework.isDeleted()) {
            setContentView(R.layout.content_detail_deleted_layout);
            isDeleted = true;
        } else {
            setContentView(R.layout.homework_details_layout);
        }

        SharedPreferences shPref = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        // Defaults to an empty string, which matches no role and so follows the non-guardian
        // paths.
        userRole = shPref.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        if (!isDeleted) {
            //class subject for non-guardian users only
            if (!userRole.equals(getResources().getString(R.string.guardian_text))) {
                classSubject = (ClassSubject) getIntent().getSerializableExtra("classSubject");
            }
            title = (TextView) findViewById(R.id.homework_details_title);
            description = (TextView) findViewById(R.id.homework_description);
            reference = (TextView) findViewById(R.id.homework_reference);
            date = (TextView) findViewById(R.id.homework_details_date);
            monthYear = (TextView) findViewById(R.id.homework_details_month_and_year);
            today = (TextView) findViewById(R.id.homework_details_today);
            toClassStudent = (TextView) findViewById(R.id.homework_to_class_students);
            subjectName = (TextView) findViewById(R.id.homework_subject);
            submissionDate = (TextView) findViewById(R.id.homework_submission_date);
            subjectTeacher = (TextView) findViewById(R.id.homework_subject_teacher);
            myRecyclerView = (RecyclerView) findViewById(R.id.added_attachments_homework);
            // Guardians don't see who the homework was sent to.
            if (userRole.equals(getResources().getString(R.string.guardian_text))) {
                toClassStudent.setVisibility(View.GONE);
            }
            Date currentdate = new Date();
            // The pattern yields text such as "05-Mar-24", the form createdOn is compared against;
            // the Today badge stays only when both strings match. The month name follows the
            // device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-LLL-yy");
            String dateString = sdf.format(currentdate);
            //set today visibility if current date is homeworks created on date
            if (selectedHomework.getCreatedOn() != null) {
                // A null createdOn leaves the Today badge visible, since its visibility is never
                // changed.
                if (!dateString.equals(selectedHomework.getCreatedOn())) {
                    today.setVisibility(View.GONE);
                }
            }
            title.setText(selectedHomework.getTitle());
            description.setText(selectedHomework.getDescription());
            // An empty reference hides its heading; the empty text is still set on the view.
            if (selectedHomework.getReference().equals("")) {
                ((TextView) findViewById(R.id.reference_heading)).setVisibility(View.GONE);
            }
            reference.setText(selectedHomework.getReference());

            // A non-null createdOn must have at least three dash-separated parts: "05-Mar-24"
            // shows "05" in the date view and "Mar 24" in the month-year view.
            String createdOn = selectedHomework.getCreatedOn();
            if (createdOn != null) {
                String[] dateArray = createdOn.split("-");
                date.setText(dateArray[0]);
                monthYear.setText(dateArray[1] + " " + dateArray[2]);
            }

            subjectName.setText(selectedHomework.getSubject());
            // The teacher view shows the homework's from value.
            subjectTeacher.setText(selectedHomework.getFrom());
            submissionDate.setText(selectedHomework.getSubmissionDate());

            if (!userRole.equals(getResources().getString(R.string.guardian_text))) {
                toClassStudent.setText("To: " + selectedHomework.getToDetails());
            }
            // Only guardians mark homework read, and only when its status isn't already "Read".
            if (userRole.equals(getResources().getString(R.string.guardian_text))) {
                if (!selectedHomework.getStatus().equals("Read")) {
                    //Mark the homework as read for the selected student
                    selectedStudentId = shPref.getInt("selected_student_id_1", 0);
                    updateHomeworkToRead(context, selectedHomework.getId(), selectedStudentId);
                }
            }
        }
        // Runs for both layouts, so the deleted layout must also contain the five menu frames
        // looked up there.
        setClickListners();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Homework");

        if (!isDeleted) {
            //show attachments
            if (selectedHomework.isHasAttachment()) {
                JSONUtil jsonDataUtil = new JSONUtil();
                new ArrayList<Attachment>();
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 4);
                myRecyclerView.setLayoutManager(mLayoutManager);
                attachmentsAdapter = new AttachmentsAdapter(this, selectedHomework.getAttachments(), "Diary", false);
                myRecyclerView.setAdapter(attachmentsAdapter);

            } else {
                myRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /*
     * To be called after viewing the homework
     * Sets status to Read for a student against a homework
     */
    public void updateHomeworkToRead(Context context, int homeworkId, int studentId) {
        ParentEyeDataInterface homeworkToReadInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.d("updateHomeworkToRead", "onResponse: " + response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("updateHomeworkToRead", "onErrorResponse: ", error);
            }
        };
        String apiUrl = "https://app.schoolnotes.example/index.php/schoolApi/studentHomework/homeworkId/" + homeworkId + "/studentId/" + studentId;
        // Uses the single-argument constructor, unlike the notification fetches, which pass two
        // more values.
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(homeworkToReadInterface);
        parentEyeDataProvider.doGetRequest(context, apiUrl);
    }

    /*
     * Handles the up button in the action bar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getIntent().getStringExtra("from") != null) {
                    from = getIntent().getStringExtra("from");
                } else {
                    from = "";
                }
                // When launched from a push notification, the homework menu click starts the
                // role's main activity on the homework fragment before this screen finishes.
                if (from.equalsIgnoreCase("pushNotification")) {
                    homeworkMenu.performClick();
                }
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the up button: a screen opened from a push notification opens the homework list,
        // then finishes.
        if (getIntent().getStringExtra("from") != null) {
            from = getIntent().getStringExtra("from");
        } else {
            from = "";
        }
        if (from.equalsIgnoreCase("pushNotification")) {
            homeworkMenu.performClick();
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A deleted item gets no action bar menu, and actionBarMenu isn't assigned here in that
        // case.
        if (!isDeleted) {
            this.actionBarMenu = menu;
            getMenuInflater().inflate(R.menu.menu, actionBarMenu);
            Spinner spinner = (Spinner) MenuItemCompat.getActionView(actionBarMenu.findItem(R.id.switch_student_spinner_menu));
            // Only corporate managers get the student-switch spinner set up; for other roles it
            // stays as inflated.
            if (userRole.equals(ParentEyeConstant.CORPORATEMANAGER)) {
                setupSpinnerForCorporateManager(spinner, HomeworkDetailsActivity.this, false);
            }
        }
        return true;
    }

    /**
     * Each menu frame opens GuardianMainActivity for guardians, CorporateManagerMainActivity for
     * CorporateManager and EmployeeMainActivity for all other roles. The combined flags start a
     * new task and clear the old one, so the opened activity is left alone in it and this screen
     * goes away.
     */
    private void setClickListners() {
        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent diaryIntent;
                if (userRole.equals(getResources().getString(R.string.guardian_text))) {
                    diaryIntent = new Intent(HomeworkDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    diaryIntent = new Intent(HomeworkDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    diaryIntent = new Intent(HomeworkDetailsActivity.this, EmployeeMainActivity.class);
                }
                // The fragment name tells the main activity which section to open, here the diary.
                diaryIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                diaryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(diaryIntent);
            }

        });


        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other menu items, home passes no fragment name, so the main activity
                // opens with no section named.
                Intent homeIntent;
                if (userRole.equals(getResources().getString(R.string.guardian_text))) {
                    homeIntent = new Intent(HomeworkDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    homeIntent = new Intent(HomeworkDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    homeIntent = new Intent(HomeworkDetailsActivity.this, EmployeeMainActivity.class);
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
            }

        });
        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent notificationIntent;
                if (userRole.equals(getResources().getString(R.string.guardian_text))) {
                    notificationIntent = new Intent(HomeworkDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    notificationIntent = new Intent(HomeworkDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    notificationIntent = new Intent(HomeworkDetailsActivity.this, EmployeeMainActivity.class);
                }
                // Opens the notification section of the role's main activity.
                notificationIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);
            }

        });
        messageMenu = (FrameLayout)findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent messageIntent;
                if (userRole.equals(getResources().getString(R.string.guardian_text))) {
                    messageIntent = new Intent(HomeworkDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    messageIntent = new Intent(HomeworkDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    messageIntent = new Intent(HomeworkDetailsActivity.this, EmployeeMainActivity.class);
                }
                // Opens the message section of the role's main activity.
                messageIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(messageIntent);
            }
        });

        homeworkMenu = (FrameLayout)findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent homeworkIntent;
                if (userRole.equals(getResources().getString(R.string.guardian_text))) {
                    homeworkIntent = new Intent(HomeworkDetailsActivity.this, GuardianMainActivity.class);
                } else if (userRole.equals("CorporateManager")) {
                    homeworkIntent = new Intent(HomeworkDetailsActivity.this, CorporateManagerMainActivity.class);
                } else {
                    homeworkIntent = new Intent(HomeworkDetailsActivity.this, EmployeeMainActivity.class);
                }
                // Opens the homework section; back and up reuse this click for push-notification
                // launches.
                homeworkIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
                homeworkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeworkIntent);
            }
        });
    }
}
