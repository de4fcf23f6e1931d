package com.pelroria.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Employee;
import com.pelroria.entity.NavItem;
import com.pelroria.service.LocationService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.adapters.EmployeeSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Home of an employee (teacher, principal, coordinator, administrator, supporting staff). The
 * bottom tabs show the class diary, the notices, the messages and the homework; the home tab and
 * the drawer list the employee's other screens as the school's settings allow them. Supporting
 * staff have no diary or homework tab.
 */
public class EmployeeMainActivity extends ParentEyeMainActivity implements NoticeFragment.OnFragmentInteractionListener {

    static final int NAV_EMERGENCY_MESSAGE = 1;
    static final int NAV_ATTENDANCE = 2;
    static final int NAV_FEE_COLLECTION = 3;
    static final int NAV_PROMOTION = 4;
    static final int NAV_CLASS_TESTS = 5;
    static final int NAV_ACHIEVEMENTS = 6;
    static final int NAV_MY_PROFILE = 7;
    static final int NAV_SMS_TOPUP = 8;
    static final int NAV_CONTACTS = 9;
    static final int NAV_MARK_ENTRY = 10;

    String employeeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_drawer_layout);
        userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        employeeType = userPreferences.getString("employeeType", "");
        // Supporting staff get the light diary and homework icons: they have neither tab.
        if (isSupportingStaff()) {
            ((ImageView) findViewById(R.id.image_diary)).setImageResource(R.drawable.ic_diary_light);
            ((ImageView) findViewById(R.id.image_homework)).setImageResource(R.drawable.ic_homework_light);
        }
        setupHome();

        // The phone of a bus's staff reports the bus location while the app runs.
        if (userPreferences.getInt("busId", 0) != 0) {
            startService(new Intent(this, LocationService.class));
        }
        updateUnreadCount();
    }

    boolean isSupportingStaff() {
        return employeeType.equals("SupportingStaff");
    }

    /**
     * Supporting staff have no diary or homework tab: tapping either does nothing, and a caller
     * that names one gets the home tab.
     */
    @Override
    boolean hasTab(String tab) {
        return !isSupportingStaff() || !(tab.equals(ParentEyeConstant.DIARY_FRAGMENT) || tab.equals(ParentEyeConstant.HOMEWORK_FRAGMENT));
    }

    /**
     * The employee's screens, each shown only where the school's settings saved at sign-in allow
     * it. The home tab and the drawer list the same entries.
     */
    @Override
    ArrayList<NavItem> getRoleScreens() {
        ArrayList<NavItem> items = new ArrayList<>();
        ArrayList<ClassSubject> classes = getAssignedClasses();
        if (!isSupportingStaff() && classes.size() > 0) {
            items.add(new NavItem(NAV_COMPOSE_DIARY, "Write Diary", new SpannableString(""), R.drawable.ic_diary_light));
        }
        // The same rule as the compose button of the message tab: allowed unless the school says
        // otherwise, never for supporting staff.
        boolean canComposeMessage = !isSupportingStaff() && userPreferences.getBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE, true);
        if (canComposeMessage) {
            items.add(new NavItem(NAV_COMPOSE_MESSAGE, "Write Message", new SpannableString(""), R.drawable.ic_email));
        }
        if (canComposeMessage && userPreferences.getBoolean(ParentEyeConstant.IS_EMERGENCY_MESSAGE_ENABLED, false)) {
            items.add(new NavItem(NAV_EMERGENCY_MESSAGE, "Emergency Message", new SpannableString(""), R.drawable.error_icon));
        }
        // The same rule as the compose button of the notice tab.
        if (userPreferences.getBoolean(ParentEyeConstant.CAN_COMPOSE_NOTICE, false)
                && userPreferences.getBoolean(ParentEyeConstant.DISABLE_NOTICE_COMPOSE_FOR_EMPLOYEE, false)) {
            items.add(new NavItem(NAV_COMPOSE_NOTICE, "Write Notice", new SpannableString(""), R.drawable.envelope_blue));
        }
        if (isAttendanceOverviewType() || Arrays.asList(ParentEyeConstant.TAKE_ATTENDANCE_GROUP).contains(employeeType)) {
            items.add(new NavItem(NAV_ATTENDANCE, "Attendance", new SpannableString(""), R.drawable.marked_dot));
        }
        items.add(new NavItem(NAV_TIMETABLE, "Timetable", new SpannableString(""), R.drawable.calendar_icon));
        if (classes.size() > 0) {
            items.add(new NavItem(NAV_STUDENTS, "Students", new SpannableString(""), R.drawable.group));
        }
        if (classes.size() > 0 && userPreferences.getString(ParentEyeConstant.OFFLINE_FEE_COLLECTION, "No").equals("Yes")
                && !(employeeType.equals("Teacher") && userPreferences.getBoolean(ParentEyeConstant.HIDE_OFFLINE_FEE_COLLECTION_FOR_TEACHER, false))) {
            items.add(new NavItem(NAV_FEE_COLLECTION, "Fee Collection", new SpannableString(""), R.drawable.article));
        }
        if (classes.size() > 0 && userPreferences.getString(ParentEyeConstant.STUDENT_PROMOTION_STATUS, "HIDE").equals("SHOW")) {
            items.add(new NavItem(NAV_PROMOTION, "Student Promotion", new SpannableString(""), R.drawable.ic_file_upload_black_24dp));
        }
        if (!isSupportingStaff()) {
            items.add(new NavItem(NAV_CLASS_TESTS, "Class Tests", new SpannableString(""), R.drawable.ic_homework_light));
            items.add(new NavItem(NAV_MARK_ENTRY, "Mark Entry", new SpannableString(""), R.drawable.article));
        }
        items.add(new NavItem(NAV_ANALYTICS, "Analytics", new SpannableString(""), R.drawable.view_more_icon));
        if (userPreferences.getBoolean("showAchievements", false)) {
            items.add(new NavItem(NAV_ACHIEVEMENTS, "Achievements", new SpannableString(""), R.drawable.trophy_icon));
        }
        if (userPreferences.getBoolean(ParentEyeConstant.SHOW_EMPLOYEE_PROFILE, false)) {
            items.add(new NavItem(NAV_MY_PROFILE, "My Profile", new SpannableString(""), R.drawable.no_profile_pic));
        }
        items.add(new NavItem(NAV_STAFF, "Staff", new SpannableString(""), R.drawable.group));
        if (userPreferences.getBoolean("showEmployeeAttendanceBtn", false)) {
            items.add(new NavItem(NAV_EMPLOYEE_ATTENDANCE, "My Attendance", new SpannableString(""), R.drawable.calendar_icon_red));
        }
        if (userPreferences.getBoolean(ParentEyeConstant.ENABLE_SMS_BALANCE, false)) {
            items.add(new NavItem(NAV_SMS_TOPUP, "SMS Top-up", new SpannableString(""), R.drawable.mobile_icon));
        }
        if (userPreferences.getBoolean("showFeed", false)) {
            items.add(new NavItem(NAV_FEED, "Feed", new SpannableString(""), R.drawable.quotes));
        }
        items.add(new NavItem(NAV_MAGAZINE, "Magazine", new SpannableString(""), R.drawable.book));
        items.add(new NavItem(NAV_CONTACTS, "Contacts", new SpannableString(""), R.drawable.ic_phone));
        return items;
    }

    /**
     * Principals and administrators (and managers) look at the attendance of the whole school;
     * the others of the attendance group take their class's attendance.
     */
    boolean isAttendanceOverviewType() {
        return employeeType.equalsIgnoreCase(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)
                || employeeType.equalsIgnoreCase(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)
                || employeeType.equalsIgnoreCase(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER);
    }

    /**
     * The classes (with subjects) assigned to the employee in the saved login response.
     */
    ArrayList<ClassSubject> getAssignedClasses() {
        return new JSONUtil().getClassSubjectListFromLoginResponse(userPreferences.getString("loginResponse", ""));
    }

    /**
     * The screen of a drawer entry or home shortcut; the SMS top-up asks first and opens its
     * screen itself, and the entries every home shares are the base class's.
     */
    @Override
    Intent getRoleScreenIntent(int navId) {
        switch (navId) {
            case NAV_COMPOSE_DIARY:
                return super.getRoleScreenIntent(navId).putExtra("className", getAssignedClasses().get(0));
            case NAV_EMERGENCY_MESSAGE:
                return super.getRoleScreenIntent(NAV_COMPOSE_MESSAGE).putExtra("isEmergencyMsg", true);
            case NAV_ATTENDANCE:
                return new Intent(this, isAttendanceOverviewType() ? PrincipalAttendance.class : TeacherAttendanceActivity.class);
            case NAV_FEE_COLLECTION:
                return new Intent(this, StudentProfileEmployeActivity.class).putExtra("isForOfflineFeeCollection", true)
                        .putExtra("classAssignedToEmployee", getAssignedClasses());
            case NAV_PROMOTION:
                return new Intent(this, StudentPromotionActivity.class).putExtra("classAssignedToEmployee", getAssignedClasses());
            case NAV_CLASS_TESTS:
                return new Intent(this, ClassTestListing.class);
            case NAV_MARK_ENTRY:
                return new Intent(this, MarkEntryActivity.class);
            case NAV_ACHIEVEMENTS:
                return new Intent(this, AddAchievementActivity.class).putExtra("from", "empMain");
            case NAV_MY_PROFILE:
                return new Intent(this, EmployeeProfileActivity.class).putExtra("from", "from empHome").putExtra("where", "home");
            case NAV_SMS_TOPUP:
                askSmsTopup();
                return null;
            case NAV_CONTACTS:
                return new Intent(this, ContactListActivity.class)
                        .putExtra("schoolId", userPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0));
        }
        return super.getRoleScreenIntent(navId);
    }

    /**
     * Asks how many SMS to buy and opens the top-up with that quota and its cost at the school's
     * SMS rate.
     */
    void askSmsTopup() {
        final EditText quotaField = new EditText(this);
        quotaField.setInputType(InputType.TYPE_CLASS_NUMBER);
        quotaField.setHint("Number of SMS");
        new AlertDialog.Builder(this)
                .setTitle("SMS Top-up")
                .setMessage("Rate per SMS: " + userPreferences.getString(ParentEyeConstant.SMS_RATE, ""))
                .setView(quotaField)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int quota;
                        double rate;
                        try {
                            quota = Integer.parseInt(quotaField.getText().toString());
                            rate = Double.parseDouble(userPreferences.getString(ParentEyeConstant.SMS_RATE, ""));
                        } catch (NumberFormatException e) {
                            Toast.makeText(EmployeeMainActivity.this, "Enter the number of SMS", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (quota <= 0) {
                            Toast.makeText(EmployeeMainActivity.this, "Enter the number of SMS", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(EmployeeMainActivity.this, SmsTopupActivity.class);
                        intent.putExtra("SMSQuota", String.valueOf(quota));
                        intent.putExtra("SMSCost", String.format(Locale.ENGLISH, "%.2f", quota * rate));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The employee's home tab is the employee's home; the diary, notice, message and homework tabs
     * are those of the base class.
     */
    @Override
    public void fragmentTransaction(String fragmentType) {
        if (fragmentType.equals(ParentEyeConstant.DIARY_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.NOTIFICATION_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.MESSAGE_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.HOMEWORK_FRAGMENT)) {
            super.fragmentTransaction(fragmentType);
            return;
        }
        int[] labels = {R.id.text_diary, R.id.textItem2, R.id.textItem5, R.id.textItem4};
        for (int label : labels) {
            ((TextView) findViewById(label)).setTextColor(getResources().getColor(R.color.basicFontColor));
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportFragmentManager().popBackStack();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, new HomeFragment(), fragmentType);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, menu);
        Spinner switchSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.switch_student_spinner_menu));
        setupSpinner(switchSpinner);
        return true;
    }

    /**
     * Fills the action-bar spinner with the employee's schools from the saved login response (the
     * employee's own school when it lists none) and, when the account has another role (switchAs), a
     * "Switch as" entry (id 0) that switches to it. The first report of the spinner is the initial
     * selection and is ignored.
     */
    public void setupSpinner(final Spinner switchSpinner) {
        final ArrayList<Employee> employeeList = new JSONUtil().getEmployeeListFromLoginResponse(userPreferences.getString("loginResponse", ""));
        if (employeeList.size() == 0) {
            Employee self = new Employee();
            self.setId(userPreferences.getInt("id", 0));
            self.setSchoolName(userPreferences.getString("schoolName", ""));
            self.setProfilePic(userPreferences.getString("userProfilePicUrl", ""));
            employeeList.add(self);
        }
        if (userPreferences.getBoolean("canSwitch", false)) {
            Employee switchEntry = new Employee();
            switchEntry.setId(0);
            switchEntry.setSchoolName("Switch as " + userPreferences.getString("switchAs", ""));
            employeeList.add(switchEntry);
        }
        if (employeeList.size() == 1) {
            switchSpinner.setClickable(false);
        }
        switchSpinner.setAdapter(new EmployeeSpinnerAdapter(this, R.layout.switch_menu_spinner_item, employeeList));
        switchSpinner.setSelection(0);
        switchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spinnerIntilized) {
                    spinnerIntilized = true;
                    return;
                }
                // Only the role switch has an action; the spinner goes back to the school shown.
                if (employeeList.get(i).getId() == 0) {
                    switchSpinner.setSelection(0);
                    switchRole(userPreferences.getString("switchAs", ""));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The employee's home tab: the employee, the school and a shortcut to each of the employee's
     * screens, unless the school hides the home buttons for this employee type.
     */
    @Override
    View createHomeTab(LayoutInflater inflater, ViewGroup container) {
        return buildHomeTab(inflater, container, userPreferences.getString("name", ""),
                userPreferences.getString("designation", "") + " " + userPreferences.getString("schoolName", ""),
                !userPreferences.getBoolean(ParentEyeConstant.HIDE_HOME_BUTTONS_FOR_EMPLOYEE, false));
    }

    /**
     * The employee's home tab, filled by createHomeTab.
     */
    public static class HomeFragment extends HomeTab {
    }
}
