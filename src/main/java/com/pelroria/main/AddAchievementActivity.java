/*
 * Screen for adding or editing an achievement or lapse record for a student or an employee,
 * showing one of two form fragments in a single container. onCreate reads the launch extra "from"
 * and stored preferences, then picks which fragment to place and whether the student/employee tab
 * row is shown. After that, the tab buttons swap fragments. Back, the up arrow and the bottom menu
 * items all go through discardMessage, a confirm dialog that either finishes this screen or
 * reopens the main activity for the user type at a named section. The launching intent is expected
 * to carry "from", which several methods compare against.
 */
package com.pelroria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelroria.entity.Achievements;
import com.pelroria.entity.Employee;
import com.pelroria.entity.Student;
import com.pelroria.util.ParentEyeConstant;

public class AddAchievementActivity extends AppCompatActivity {

    Button studentTab, teacherTab;
    AddStudentAchievementFragment studentFragment;
    AddEmployeeAchievementFragment teacherFragment;
    /**
     * Which form is showing. onCreate sets "student" or "teacher" and the tab clicks set "Student"
     * or "Teacher", but onCreate compares with equalsIgnoreCase. It stays empty for the edit
     * launches, so the first placement block in onCreate does nothing for them.
     */
    private String studentTeacherState = "";
    private Student studentDetails;
    private Employee employeeDetails;
    private Button infoSettingButton;
    private MenuItem infoItem;
    private FrameLayout homeMenu, diaryMenu, homeworkMenu, messageMenu, notificationMenu;
    /**
     * from holds the launch source. The values handled are "empMain", "from student", "from
     * teacher", "from editstudent" and "from editemployee", all compared ignoring case.
     */
    String from, employeeType, userType;
    LinearLayout tablayout;
    Achievements selectedAchievements;

    /**
     * Drawable resource ids for the up indicator: the white variant for most bottom-menu
     * destinations, the plain one for home.
     */
    int hbmenuWhite, hbmenu ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_achievement_activity);

        // The up arrow enabled here is handled in onOptionsItemSelected under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Achievements & Lapses");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));

        studentTab = (Button) findViewById(R.id.student_tab);
        teacherTab = (Button) findViewById(R.id.teacher_tab);
        tablayout = (LinearLayout) findViewById(R.id.add_achievement_tab_layout);

        hbmenuWhite = R.drawable.whitehgmenu;
        hbmenu = R.drawable.hgmenu;

        // Must run after setContentView, since it looks up the bottom menu views in this layout.
        setClickListners();

        // Initial styling marks the student tab as selected, matching the colours the student tab
        // click applies.
        studentTab.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        teacherTab.setTextColor(getResources().getColor(R.color.colorWhite));

        // employeeType only decides the second tab's label below; userType, read from the same
        // preferences file, later picks which main activity discardMessage opens.
        SharedPreferences preferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        this.employeeType = preferences.getString("employeeType", "");


        Intent intent = getIntent();
        SharedPreferences editor = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        this.userType = editor.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        studentDetails = (Student) intent.getSerializableExtra("studentObject");
        employeeDetails = (Employee) intent.getSerializableExtra("employeeObject");

        from = getIntent().getStringExtra("from");

        // Coming from the employee main screen opens the student form but leaves the tab row
        // visible, so the user can switch to the other form.
        if(from.equalsIgnoreCase("empMain")) {
            studentTeacherState = "student";
        }

        // Launches from a single student's or teacher's profile lock the form to that kind and
        // hide the tabs.
        if (from.equalsIgnoreCase("from student") ) {
            studentTeacherState = "student";
            tablayout.setVisibility(View.GONE);
        } else if(from.equalsIgnoreCase("from teacher") ) {
            studentTeacherState = "teacher";
            tablayout.setVisibility(View.GONE);
        }

        // Places the chosen fragment with the profile object as its argument. For example, "from
        // teacher" gives state "teacher", so AddEmployeeAchievementFragment receives
        // employeeDetails. Edit launches leave the state empty, so neither branch runs and the
        // edit block further down places the fragment.
        if (studentTeacherState.equalsIgnoreCase("student")) {
            Bundle b = new Bundle();
            b.putSerializable("studentDetails", studentDetails);

            studentFragment = new AddStudentAchievementFragment();
            studentFragment.setArguments(b);
            FragmentManager fm1 = getSupportFragmentManager();
            FragmentTransaction ft1 = fm1.beginTransaction();
            ft1.replace(R.id.achievement_fragment_container, studentFragment, "");
            ft1.commit();
        } else if (studentTeacherState.equalsIgnoreCase("teacher")) {
            Bundle b = new Bundle();
            b.putSerializable("employeeDetails", employeeDetails);
            teacherFragment = new AddEmployeeAchievementFragment();
            teacherFragment.setArguments(b);
            FragmentManager fm1 = getSupportFragmentManager();
            FragmentTransaction ft1 = fm1.beginTransaction();
            ft1.replace(R.id.achievement_fragment_container, teacherFragment, "");
            ft1.commit();

        }

        // Principals, coordinators and school administrators get the label "Employee" on the
        // second tab. Any other type, including a missing preference, gets "Personal".
        if(employeeType.equalsIgnoreCase("Principal") || employeeType.equalsIgnoreCase("Coordinator") ||
                employeeType.equalsIgnoreCase("SchoolAdministrator") ) {
            this.teacherTab.setText("Employee");
        } else {
            this.teacherTab.setText("Personal");

        }


        // Selecting a tab turns it white with dark text and the other tab primary-coloured with
        // white text. It then replaces the container with a fresh fragment, which is created here
        // without an arguments bundle.
        studentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teacherTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                studentTab.setBackgroundColor(getResources().getColor(R.color.colorWhite));


                studentTab.setTextColor(getResources().getColor(R.color.black_semi_transparent));
                teacherTab.setTextColor(getResources().getColor(R.color.colorWhite));

                studentTeacherState = "Student";

                studentFragment = new AddStudentAchievementFragment();
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.replace(R.id.achievement_fragment_container, studentFragment, "");
                ft1.commit();
            }
        });

        // Mirror of the student tab handler for the employee form.
        teacherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                teacherTab.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                studentTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                teacherTab.setTextColor(getResources().getColor(R.color.black_semi_transparent));
                studentTab.setTextColor(getResources().getColor(R.color.colorWhite));

                studentTeacherState = "Teacher";

                teacherFragment = new AddEmployeeAchievementFragment();
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.replace(R.id.achievement_fragment_container, teacherFragment, "");
                ft1.commit();
            }
        });

        // Edit launches fetch the achievement being edited and pass it to the fragment with the
        // profile. The student branch stores it under "selectedAchievements" and the employee
        // branch under "selectedAchievement". Tabs are hidden, so the form kind cannot change.
        if(from.equalsIgnoreCase("from editstudent") ) {
            selectedAchievements = (Achievements) intent.getSerializableExtra("selectedAchievement");
            Bundle b = new Bundle();
            b.putSerializable("studentDetails", studentDetails);
            b.putSerializable("selectedAchievements", selectedAchievements);

            studentFragment = new AddStudentAchievementFragment();
            studentFragment.setArguments(b);

            FragmentManager fm1 = getSupportFragmentManager();
            FragmentTransaction ft1 = fm1.beginTransaction();
            ft1.replace(R.id.achievement_fragment_container, studentFragment, "");
            ft1.commit();
            tablayout.setVisibility(View.GONE);
        } else if(from.equalsIgnoreCase("from editemployee")) {
            selectedAchievements = (Achievements) intent.getSerializableExtra("selectedAchievement");
            Bundle b = new Bundle();
            b.putSerializable("employeeDetails", employeeDetails);
            b.putSerializable("selectedAchievement", selectedAchievements);

            teacherFragment = new AddEmployeeAchievementFragment();
            teacherFragment.setArguments(b);

            FragmentManager fm1 = getSupportFragmentManager();
            FragmentTransaction ft1 = fm1.beginTransaction();
            ft1.replace(R.id.achievement_fragment_container, teacherFragment, "");
            ft1.commit();
            tablayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // A screen opened from the employee main view returns to its home section. Any other
        // source goes back through the "toProfile" path.
        if(from.equalsIgnoreCase("empMain")) {
            discardMessage(ParentEyeConstant.HOME_FRAGMENT);
        } else {
            discardMessage("toProfile");
        }

    }


    /**
     * Shows the confirm dialog before leaving. "toProfile" is handled here by finishing normally.
     * Any other value is forwarded as the "fragmentName" extra to the main activity, which decides
     * what that name opens.
     */
    public void discardMessage(final String fragmentName) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();

        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(fragmentName.equalsIgnoreCase("toProfile")) {
                    // Calls the superclass back handling directly, because calling this class's
                    // onBackPressed would open the same dialog again.
                    AddAchievementActivity.super.onBackPressed();

                } else {
                    Intent intent = null;

                    // Only the exact strings "Employee" and "CorporateManager" map to a main
                    // activity.
                    if (userType.equals("Employee")) {
                        intent = new Intent(getApplicationContext(), EmployeeMainActivity.class);
                    } else if (userType.equals("CorporateManager")) {
                        intent = new Intent(getApplicationContext(), CorporateManagerMainActivity.class);
                    }

                    intent.putExtra("fragmentName", fragmentName);
                    // With CLEAR_TOP, if that main activity is already in the task, the activities
                    // above it, this screen included, are finished, so back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
                    startActivity(intent);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Wires the bottom menu. Each item asks to discard and then targets its section. The up
     * indicator is changed as soon as the item is tapped, before the dialog is answered, with the
     * plain icon for home and the white one elsewhere.
     */
    private void setClickListners() {

        diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
        diaryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                discardMessage(ParentEyeConstant.DIARY_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });

        homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardMessage(ParentEyeConstant.HOME_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(hbmenu);
            }
        });

        notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
        notificationMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardMessage(ParentEyeConstant.NOTIFICATION_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });

        messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
        messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardMessage(ParentEyeConstant.MESSAGE_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });

        homeworkMenu = (FrameLayout) findViewById(R.id.homework_menu_parent);
        homeworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardMessage(ParentEyeConstant.HOMEWORK_FRAGMENT);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(hbmenuWhite);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Up arrow. From "empMain" it goes to the home section. The four profile and edit
            // sources route through onBackPressed, which shows the "toProfile" dialog. Any other
            // value does nothing but still consumes the click by returning true.
            case android.R.id.home:

                if(from.equalsIgnoreCase("empMain")) {
                    discardMessage(ParentEyeConstant.HOME_FRAGMENT);
                } else if (from.equalsIgnoreCase("from student")) {
                    onBackPressed();
                } else if(from.equalsIgnoreCase("from teacher")) {
                    onBackPressed();
                } else if(from.equalsIgnoreCase("from editstudent")) {
                    onBackPressed();
                } else if(from.equalsIgnoreCase("from editemployee")) {
                    onBackPressed();
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    public Menu actionBarMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu is kept on the activity so the info item and its button can be
        // reached.
        this.actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, this.actionBarMenu);

        infoItem = this.actionBarMenu.findItem(R.id.info_actionBar);
        infoItem.setVisible(true);
        // The info item's action view is a Button. Tapping it opens the help popup instead of
        // going through onOptionsItemSelected.
        infoSettingButton = (Button) MenuItemCompat.getActionView(infoItem);
        infoSettingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.help));

        // These LayoutParams values are raw pixels: an 80 by 80 button with 20-pixel side margins,
        // not scaled by screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80, 80);
        lp.leftMargin = 20;
        lp.rightMargin = 20;

        infoSettingButton.setLayoutParams(lp);
        infoSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelperScreenForConfirmBtn();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Shows a one-button help popup with the achievement helper text, left-aligned, which closes
     * on "got it".
     */
    private void showHelperScreenForConfirmBtn() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(AddAchievementActivity.this);
            View view1 = getLayoutInflater().inflate(R.layout.markentrysettings_helper_popup, null);
            TextView msg_warning = (TextView) view1.findViewById(R.id.message_warning);
            msg_warning.setText(R.string.helper_text_achievement);
            msg_warning.setGravity(Gravity.LEFT);

            builder.setView(view1);
            final Button ok = (Button) view1.findViewById(R.id.got_it_button);
            final AlertDialog dialog = builder.create();
            // Requested before show, because window features must be set before the dialog
            // installs its content.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation;

            dialog.show();

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch (Exception ex) {

        }
    }

}
