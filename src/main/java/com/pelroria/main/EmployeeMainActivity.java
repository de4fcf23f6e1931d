package com.pelroria.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Employee;
import com.pelroria.entity.NavItem;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;
import com.pelroria.service.LocationService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.SharedPreferenceUtil;
import com.pelroria.util.adapters.DrawerListAdapter;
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

    static final int NAV_COMPOSE_DIARY = 1;
    static final int NAV_COMPOSE_MESSAGE = 2;
    static final int NAV_EMERGENCY_MESSAGE = 3;
    static final int NAV_COMPOSE_NOTICE = 4;
    static final int NAV_ATTENDANCE = 5;
    static final int NAV_TIMETABLE = 6;
    static final int NAV_STUDENTS = 7;
    static final int NAV_FEE_COLLECTION = 8;
    static final int NAV_PROMOTION = 9;
    static final int NAV_CLASS_TESTS = 10;
    static final int NAV_ANALYTICS = 11;
    static final int NAV_ACHIEVEMENTS = 12;
    static final int NAV_MY_PROFILE = 13;
    static final int NAV_STAFF = 14;
    static final int NAV_MY_ATTENDANCE = 15;
    static final int NAV_SMS_TOPUP = 16;
    static final int NAV_FEED = 17;
    static final int NAV_MAGAZINE = 18;
    static final int NAV_CONTACTS = 19;
    static final int NAV_CHANGE_PASSWORD = 90;
    static final int NAV_SIGN_OUT = 91;

    DrawerLayout drawerLayout;
    ListView drawerList;
    ArrayList<NavItem> drawerItems;
    String currentTab;
    String employeeType;
    SharedPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_drawer_layout);
        userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        employeeType = userPreferences.getString("employeeType", "");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        setupDrawer();
        setClickListners();

        String fragmentName = getIntent().getStringExtra("fragmentName");
        if (fragmentName == null || (isSupportingStaff() && (fragmentName.equals(ParentEyeConstant.DIARY_FRAGMENT)
                || fragmentName.equals(ParentEyeConstant.HOMEWORK_FRAGMENT)))) {
            fragmentName = ParentEyeConstant.HOME_FRAGMENT;
        }
        showTab(fragmentName);

        // The phone of a bus's staff reports the bus location while the app runs.
        if (userPreferences.getInt("busId", 0) != 0) {
            startService(new Intent(this, LocationService.class));
        }
        new CommonService().updateUnreadCount(findViewById(R.id.include));
    }

    boolean isSupportingStaff() {
        return employeeType.equals("SupportingStaff");
    }

    /**
     * The employee's screens, each shown only where the school's settings saved at sign-in allow
     * it. The home tab and the drawer list the same entries.
     */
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
        items.add(new NavItem(NAV_STUDENTS, "Students", new SpannableString(""), R.drawable.group));
        if (userPreferences.getString(ParentEyeConstant.OFFLINE_FEE_COLLECTION, "No").equals("Yes")
                && !(employeeType.equals("Teacher") && userPreferences.getBoolean(ParentEyeConstant.HIDE_OFFLINE_FEE_COLLECTION_FOR_TEACHER, false))) {
            items.add(new NavItem(NAV_FEE_COLLECTION, "Fee Collection", new SpannableString(""), R.drawable.article));
        }
        if (userPreferences.getString(ParentEyeConstant.STUDENT_PROMOTION_STATUS, "HIDE").equals("SHOW")) {
            items.add(new NavItem(NAV_PROMOTION, "Student Promotion", new SpannableString(""), R.drawable.ic_file_upload_black_24dp));
        }
        if (!isSupportingStaff()) {
            items.add(new NavItem(NAV_CLASS_TESTS, "Class Tests", new SpannableString(""), R.drawable.ic_homework_light));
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
            items.add(new NavItem(NAV_MY_ATTENDANCE, "My Attendance", new SpannableString(""), R.drawable.calendar_icon_red));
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
     * Opens the screen of a drawer entry or home shortcut.
     */
    void openRoleScreen(int navId) {
        Intent intent = null;
        switch (navId) {
            case NAV_COMPOSE_DIARY:
                intent = new Intent(this, ComposeDiaryActivity.class);
                intent.putExtra("isFromHome", true);
                intent.putExtra("className", getAssignedClasses().get(0));
                break;
            case NAV_COMPOSE_MESSAGE:
                intent = new Intent(this, ComposeMessageActivity.class);
                intent.putExtra("isFromHome", true);
                break;
            case NAV_EMERGENCY_MESSAGE:
                intent = new Intent(this, ComposeMessageActivity.class);
                intent.putExtra("isFromHome", true);
                intent.putExtra("isEmergencyMsg", true);
                break;
            case NAV_COMPOSE_NOTICE:
                intent = new Intent(this, ComposeNoticeActivity.class);
                intent.putExtra("isFromHome", true);
                break;
            case NAV_ATTENDANCE:
                if (isAttendanceOverviewType()) {
                    intent = new Intent(this, PrincipalAttendance.class);
                } else {
                    intent = new Intent(this, TeacherAttendanceActivity.class);
                }
                break;
            case NAV_TIMETABLE:
                intent = new Intent(this, TimetableActivity.class);
                break;
            case NAV_STUDENTS:
                intent = new Intent(this, StudentProfileEmployeActivity.class);
                break;
            case NAV_FEE_COLLECTION:
                intent = new Intent(this, StudentProfileEmployeActivity.class);
                intent.putExtra("isForOfflineFeeCollection", true);
                intent.putExtra("classAssignedToEmployee", getAssignedClasses());
                break;
            case NAV_PROMOTION:
                intent = new Intent(this, StudentPromotionActivity.class);
                intent.putExtra("classAssignedToEmployee", getAssignedClasses());
                break;
            case NAV_CLASS_TESTS:
                intent = new Intent(this, ClassTestListing.class);
                break;
            case NAV_ANALYTICS:
                intent = new Intent(this, AnalyticsActivity.class);
                break;
            case NAV_ACHIEVEMENTS:
                intent = new Intent(this, AddAchievementActivity.class);
                intent.putExtra("from", "empMain");
                break;
            case NAV_MY_PROFILE:
                intent = new Intent(this, EmployeeProfileActivity.class);
                intent.putExtra("from", "from empHome");
                intent.putExtra("where", "home");
                break;
            case NAV_STAFF:
                intent = new Intent(this, EmployeeProfileListActivity.class);
                break;
            case NAV_MY_ATTENDANCE:
                intent = new Intent(this, EmployeeAttendanceActivity.class);
                break;
            case NAV_SMS_TOPUP:
                askSmsTopup();
                break;
            case NAV_FEED:
                intent = new Intent(this, ParentEyeFeedActivity.class);
                break;
            case NAV_MAGAZINE:
                intent = new Intent(this, MagazineListingActivity.class);
                break;
            case NAV_CONTACTS:
                intent = new Intent(this, ContactListActivity.class);
                intent.putExtra("schoolId", userPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0));
                break;
            case NAV_CHANGE_PASSWORD:
                intent = new Intent(this, PasswordChangeActivity.class);
                intent.putExtra("UserMobileNo", getSharedPreferences("login_preference_1", MODE_PRIVATE).getString("username", ""));
                intent.putExtra("changePassword", true);
                break;
            case NAV_SIGN_OUT:
                new CommonService().logOutUser(this);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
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
     * Fills the drawer: the header with the employee and the school, then the employee's screens,
     * change password and sign out.
     */
    void setupDrawer() {
        ParentEyeImageView avatar = (ParentEyeImageView) findViewById(R.id.avatar);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView desc = (TextView) findViewById(R.id.desc);
        userName.setText(userPreferences.getString("name", ""));
        desc.setText(userPreferences.getString("schoolName", ""));
        try {
            avatar.setImage(userPreferences.getString("userProfilePicUrl", ""), ParentEyeConstant.SHAPES.CIRCLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawerItems = getRoleScreens();
        drawerItems.add(new NavItem(NAV_CHANGE_PASSWORD, "Change Password", new SpannableString(""), R.drawable.password_icon));
        drawerItems.add(new NavItem(NAV_SIGN_OUT, "Sign Out", new SpannableString(""), R.drawable.back_arrow));
        drawerList.setAdapter(new DrawerListAdapter(this, drawerItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openRoleScreen(drawerItems.get(position).id);
            }
        });
    }

    /**
     * Wires the bottom menu: each frame switches this screen to its tab. Supporting staff get the
     * light diary and homework icons and no action on those two.
     */
    private void setClickListners() {
        int[] frames = {R.id.home_menu_parent, R.id.student_diary_parent, R.id.notification_menu,
                R.id.message_menu_parent, R.id.homework_menu_parent};
        final String[] tabs = {ParentEyeConstant.HOME_FRAGMENT, ParentEyeConstant.DIARY_FRAGMENT,
                ParentEyeConstant.NOTIFICATION_FRAGMENT, ParentEyeConstant.MESSAGE_FRAGMENT, ParentEyeConstant.HOMEWORK_FRAGMENT};
        if (isSupportingStaff()) {
            ((ImageView) findViewById(R.id.image_diary)).setImageResource(R.drawable.ic_diary_light);
            ((ImageView) findViewById(R.id.image_homework)).setImageResource(R.drawable.ic_homework_light);
        }
        for (int i = 0; i < frames.length; i++) {
            final String tab = tabs[i];
            if (isSupportingStaff() && (tab.equals(ParentEyeConstant.DIARY_FRAGMENT) || tab.equals(ParentEyeConstant.HOMEWORK_FRAGMENT))) {
                continue;
            }
            FrameLayout frame = (FrameLayout) findViewById(frames[i]);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(tab);
                }
            });
        }
    }

    /**
     * Shows a tab and the drawer icon that goes with it: the dark one on the home tab, the white
     * one on the coloured action bar of the other tabs.
     */
    void showTab(String fragmentType) {
        currentTab = fragmentType;
        fragmentTransaction(fragmentType);
        if (fragmentType.equals(ParentEyeConstant.DIARY_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.NOTIFICATION_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.MESSAGE_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.HOMEWORK_FRAGMENT)) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.whitehgmenu);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.hgmenu);
        }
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
     * employee's own school when it lists none) and, when the account has a guardian role, a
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
                    switchRole();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Switches the account to its guardian role, saves the new session as sign-in does, and opens
     * the home of the role the server answered with. On error the employee stays here.
     */
    void switchRole() {
        final CommonService commonService = new CommonService();
        if (!commonService.isNetworkAvailableorNot(this)) {
            Toast.makeText(this, "Sorry no internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        final Context context = this;
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Please wait", "Switching user to Guardian...", true);
        ringProgressDialog.setCancelable(false);
        commonService.makeUserOffline(getApplicationContext());
        ParentEyeDataInterface switchInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                ringProgressDialog.dismiss();
                User user = new JSONUtil().getUserObjectFromJSON(response);
                if (!new SharedPreferenceUtil().saveUserAssets(user, response, context)) {
                    Toast.makeText(context, "Error saving user data", Toast.LENGTH_SHORT).show();
                    return;
                }
                String userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
                Intent intent;
                if (userType.equals(ParentEyeConstant.GUARDIAN)) {
                    intent = new Intent(context, GuardianMainActivity.class);
                } else if (userType.equals(ParentEyeConstant.CORPORATEMANAGER)) {
                    intent = new Intent(context, CorporateManagerMainActivity.class);
                } else {
                    intent = new Intent(context, EmployeeMainActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ringProgressDialog.dismiss();
                commonService.isNetworkAvailable(context);
            }
        };
        String url = "https://secure.school-portal.example/api/switch_role/Guardian?username="
                + Uri.encode(getSharedPreferences("login_preference_1", MODE_PRIVATE).getString("username", ""))
                + "&user_id=" + userPreferences.getInt("id", 0);
        new ParentEyeDataProvider(switchInterface).doGetRequest(this, url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the drawer first, then leaves a list tab for the home tab, then leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!ParentEyeConstant.HOME_FRAGMENT.equals(currentTab)) {
            showTab(ParentEyeConstant.HOME_FRAGMENT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * The employee's home tab: the employee, the school and a shortcut to each of the employee's
     * screens, unless the school hides the home buttons for this employee type.
     */
    public static class HomeFragment extends Fragment {

        public HomeFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.main_home_fragment, container, false);
            final EmployeeMainActivity activity = (EmployeeMainActivity) getActivity();
            ((TextView) view.findViewById(R.id.home_title)).setText(activity.userPreferences.getString("name", ""));
            ((TextView) view.findViewById(R.id.home_subtitle)).setText(activity.userPreferences.getString("designation", "")
                    + " " + activity.userPreferences.getString("schoolName", ""));
            if (activity.userPreferences.getBoolean(ParentEyeConstant.HIDE_HOME_BUTTONS_FOR_EMPLOYEE, false)) {
                return view;
            }
            LinearLayout shortcuts = (LinearLayout) view.findViewById(R.id.home_shortcuts);
            for (final NavItem item : activity.getRoleScreens()) {
                Button button = new Button(getContext());
                button.setText(item.mTitle);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openRoleScreen(item.id);
                    }
                });
                shortcuts.addView(button);
            }
            return view;
        }
    }
}
