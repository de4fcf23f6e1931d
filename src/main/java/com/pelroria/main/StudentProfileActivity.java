package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelroria.entity.Student;
import com.pelroria.entity.StudentLeave;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.StudentResultPopupUtil;

import java.util.ArrayList;

/*
 * Profile of one student: a header from the Student passed as "studentFromSpinner", and sections
 * for leave, timetable, result, achievements, arrival and pick-up, and fee due, each a fragment
 * shown in one container. "needsWhat" picks the first section ("studentLeave" or "examTimetable");
 * "from" = "addstudent" / "editstudent" means the user comes from saving an achievement.
 */
public class StudentProfileActivity extends ParentEyeMainActivity {

    /**
     * Id of the student on show. The result fragments read it when they are created, so it is set
     * before any section is shown.
     */
    public static int selectedStudentId;
    /**
     * Leave records of the student on show, for users other than guardians (guardians load their
     * child's records themselves). StudentLeaveFragment reads it when it is created.
     */
    public static ArrayList<StudentLeave> studentLeaveList = new ArrayList<>();

    Context context = this;
    Student student;
    String userRole;
    String from;
    String needsWhat;
    LinearLayout resultSwitch;
    Button leaveTab, timetableTab, resultTab, achievementTab, arvlPickTab, feeDueTab;
    Button progressCardBtn, graphBtn, nutshellBtn, allResultsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_profile_activity);

        student = (Student) getIntent().getSerializableExtra("studentFromSpinner");
        from = getIntent().getStringExtra("from") != null ? getIntent().getStringExtra("from") : "";
        needsWhat = getIntent().getStringExtra("needsWhat") != null ? getIntent().getStringExtra("needsWhat") : "";
        userPreferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userRole = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        selectedStudentId = student.getId();
        if (!userRole.equals(ParentEyeConstant.GUARDIAN)) {
            studentLeaveList = student.getStudentLeaves() != null ? student.getStudentLeaves() : new ArrayList<StudentLeave>();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Student Profile");
        setHeader();
        setActions();
        setTabs();
        setRoleHomeTabListeners(userRole);
        updateUnreadCount();

        // The section asked for comes first: leave, the exam timetable, or after an achievement
        // was saved the achievements. Anything else opens on leave.
        if (needsWhat.equals("examTimetable") && timetableTab.getVisibility() == View.VISIBLE) {
            showTimetable();
        } else if (from.equals("addstudent") || from.equals("editstudent")) {
            showAchievements();
        } else {
            showLeave();
        }
    }

    /**
     * Fills the header. Empty or missing values leave their line out.
     */
    private void setHeader() {
        ((TextView) findViewById(R.id.student_profile_name)).setText(student.getName());
        setLine(R.id.student_profile_class, student.getClassName(), "Class: ");
        String numbers = "";
        if (student.getRollNo() != null && !student.getRollNo().equals("")) {
            numbers = "Roll No: " + student.getRollNo();
        }
        if (student.getAdmnNo() != null && !student.getAdmnNo().equals("")) {
            numbers += (numbers.equals("") ? "" : "   ") + "Admission No: " + student.getAdmnNo();
        }
        setLine(R.id.student_profile_numbers, numbers, "");
        setLine(R.id.student_profile_dob, student.getDob(), "Date of Birth: ");
        String parents = "";
        if (student.getFatherName() != null && !student.getFatherName().equals("")) {
            parents = "Father: " + student.getFatherName();
        }
        if (student.getMotherName() != null && !student.getMotherName().equals("")) {
            parents += (parents.equals("") ? "" : "   ") + "Mother: " + student.getMotherName();
        }
        // The student record for staff names the guardian instead.
        if (parents.equals("") && student.getGuardian() != null && !student.getGuardian().equals("")) {
            parents = "Guardian: " + student.getGuardian();
        }
        setLine(R.id.student_profile_parents, parents, "");
        setLine(R.id.student_profile_contact, student.getMobileNo(), "Contact: ");

        ParentEyeImageView photo = (ParentEyeImageView) findViewById(R.id.student_profile_photo);
        if (student.getProfiePic() != null && !student.getProfiePic().equals("")) {
            photo.setImage(student.getProfiePic(), ParentEyeConstant.SHAPES.CIRCLE);
        }
    }

    private void setLine(int viewId, String value, String label) {
        TextView textView = (TextView) findViewById(viewId);
        if (value == null || value.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(label + value);
        }
    }

    /**
     * Transport shows the student's bus; fees open the student's invoices (a guardian's selected
     * child, or the student passed by id for staff).
     */
    private void setActions() {
        findViewById(R.id.student_profile_transport_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransportActivity.class);
                intent.putExtra("studentObject", student);
                startActivity(intent);
            }
        });
        findViewById(R.id.student_profile_fee_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeePaymentHome.class);
                if (!userRole.equals(ParentEyeConstant.GUARDIAN)) {
                    intent.putExtra("studentId", student.getId());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Shows only the sections this user and student have: the timetable for guardians (staff see
     * their own timetable elsewhere), achievements and arrival/pick-up where the school turned
     * them on, and the fee due list for employees where it is enabled.
     */
    private void setTabs() {
        leaveTab = (Button) findViewById(R.id.student_profile_leave_tab);
        timetableTab = (Button) findViewById(R.id.student_profile_timetable_tab);
        resultTab = (Button) findViewById(R.id.student_profile_result_tab);
        achievementTab = (Button) findViewById(R.id.student_profile_achievement_tab);
        arvlPickTab = (Button) findViewById(R.id.student_profile_arvl_pick_tab);
        feeDueTab = (Button) findViewById(R.id.student_profile_fee_due_tab);
        resultSwitch = (LinearLayout) findViewById(R.id.student_profile_result_switch);
        progressCardBtn = (Button) findViewById(R.id.student_profile_progress_card_btn);
        graphBtn = (Button) findViewById(R.id.student_profile_graph_btn);
        nutshellBtn = (Button) findViewById(R.id.student_profile_nutshell_btn);
        allResultsBtn = (Button) findViewById(R.id.student_profile_all_results_btn);

        boolean isGuardian = userRole.equals(ParentEyeConstant.GUARDIAN);
        // A guardian's flags come with each child; staff have them in their own settings.
        boolean showAchievements = isGuardian ? student.isShowAchievements() : userPreferences.getBoolean("showAchievements", false);
        boolean showArvlPick = isGuardian ? student.isShowArvlPick() : userPreferences.getBoolean("showArvlPick", false);
        boolean showFeeDue = userRole.equals(ParentEyeConstant.EMPLOYEE) && userPreferences.getBoolean(ParentEyeConstant.IS_FEE_DUE_LIST_ENABLED, false);

        timetableTab.setVisibility(isGuardian ? View.VISIBLE : View.GONE);
        // Someone who just saved an achievement for this student can see them.
        achievementTab.setVisibility(showAchievements || from.equals("addstudent") || from.equals("editstudent") ? View.VISIBLE : View.GONE);
        arvlPickTab.setVisibility(showArvlPick ? View.VISIBLE : View.GONE);
        feeDueTab.setVisibility(showFeeDue ? View.VISIBLE : View.GONE);
        // As in the result popup, progress-card-only students get no graph or nutshell.
        if (student.isShowProgressCardOnly()) {
            graphBtn.setVisibility(View.GONE);
            nutshellBtn.setVisibility(View.GONE);
        }
        allResultsBtn.setVisibility(isGuardian ? View.VISIBLE : View.GONE);

        leaveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeave();
            }
        });
        timetableTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimetable();
            }
        });
        resultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(resultTab, new StudentResultProgressCardFragment(), "ProgressCard");
                resultSwitch.setVisibility(View.VISIBLE);
            }
        });
        achievementTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAchievements();
            }
        });
        arvlPickTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(arvlPickTab, withStudentDetails(new StudentArvlPickFragment()), "ArrivalPickup");
            }
        });
        feeDueTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FeeDueListFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("selectedStudentId", student.getId());
                fragment.setArguments(arguments);
                showSection(feeDueTab, fragment, "FeeDue");
            }
        });

        // The result fragments hide their own switch, so the result section switches here.
        progressCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(resultTab, new StudentResultProgressCardFragment(), "ProgressCard");
                resultSwitch.setVisibility(View.VISIBLE);
            }
        });
        graphBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(resultTab, new StudentResultGraphFragment(), "Graph");
                resultSwitch.setVisibility(View.VISIBLE);
            }
        });
        nutshellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection(resultTab, new StudentResultNutshellFragment(), "Nutshell");
                resultSwitch.setVisibility(View.VISIBLE);
            }
        });
        // Class tests and the full-screen result views.
        allResultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StudentResultPopupUtil(context, student).StudentResultPopup();
            }
        });
    }

    private void showLeave() {
        // Tagged "Leave" like the list the leave form puts back.
        showSection(leaveTab, new StudentLeaveFragment(), "Leave");
    }

    private void showTimetable() {
        Fragment fragment = new TimeTableFragment();
        Bundle arguments = new Bundle();
        arguments.putString("needsWhat", needsWhat);
        fragment.setArguments(arguments);
        showSection(timetableTab, fragment, "Timetable");
    }

    private void showAchievements() {
        showSection(achievementTab, withStudentDetails(new StudentAchievementFragment()), "Achievements");
    }

    private Fragment withStudentDetails(Fragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("studentDetails", student);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Puts the section's fragment in the container and marks its tab. A leave form left open is
     * dropped with its back stack entry first, so back never returns to it from another section.
     */
    private void showSection(Button tab, Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.student_leave_fragment_layout, fragment, tag);
        transaction.commit();

        resultSwitch.setVisibility(View.GONE);
        Button[] tabs = {leaveTab, timetableTab, resultTab, achievementTab, arvlPickTab, feeDueTab};
        for (Button each : tabs) {
            each.setTextColor(getResources().getColor(each == tab ? R.color.colorPrimary : R.color.basicFontColor));
        }
    }

    /**
     * Back closes an open leave form first, back to the leave list. After saving an achievement,
     * staff go back to the student list of the class (which leads home) rather than to the form.
     * Opened on its own (from a notification), back goes to the role's home.
     */
    @Override
    public void onBackPressed() {
        Fragment leaveForm = getSupportFragmentManager().findFragmentByTag(ParentEyeConstant.LEAVE_FORM_FRAGMENT);
        if (leaveForm != null && leaveForm.isVisible()) {
            // A fresh list rather than a pop: the form opened from a leave row is not on the back
            // stack, and the list reloads what was applied meanwhile.
            showLeave();
            return;
        }
        if ((from.equals("addstudent") || from.equals("editstudent")) && !userRole.equals(ParentEyeConstant.GUARDIAN)) {
            Intent intent = new Intent(context, StudentProfileEmployeActivity.class);
            intent.putExtra("classId", student.getClassId());
            intent.putExtra("className", student.getClassName());
            intent.putExtra("from", "from addstudentpage");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        if (isTaskRoot()) {
            findViewById(R.id.home_menu_parent).performClick();
        }
        // Not the default back: a leave form that was sent or discarded leaves its back stack
        // entry behind, and popping it would bring the old leave list back over the new one.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
