package com.pelroria.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.pelroria.entity.NavItem;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.SharedPreferenceUtil;
import com.pelroria.util.StudentResultPopupUtil;
import com.pelroria.util.adapters.DrawerListAdapter;
import com.pelroria.util.adapters.SwitchingSpinnerAdapter;

import java.util.ArrayList;

/**
 * Home of a guardian. The bottom tabs show the selected child's diary, the notices, the messages
 * and the homework; the home tab and the drawer list the child's other screens. The action-bar
 * spinner switches between the children saved at sign-in, and to the other role when the account
 * has one.
 */
public class GuardianMainActivity extends ParentEyeMainActivity
        implements StudentDiaryFragment.OnFragmentInteractionListener, NoticeFragment.OnFragmentInteractionListener {

    /**
     * The menu of the guardian screens. ClassTestListing and ClassTestMarkEntryActivity inflate
     * their own menu into it, so it is static; it hides the base class's instance field, which
     * this activity sets as well so that fragmentTransaction finds the spinner.
     */
    public static Menu actionBarMenu;

    static final int NAV_PROFILE = 1;
    static final int NAV_RESULTS = 2;
    static final int NAV_TIMETABLE = 3;
    static final int NAV_TRANSPORT = 4;
    static final int NAV_FEES = 5;
    static final int NAV_FEED = 6;
    static final int NAV_STUDENT_ALERT = 7;
    static final int NAV_CONTACTS = 8;
    static final int NAV_MAGAZINE = 9;
    static final int NAV_CHANGE_PASSWORD = 90;
    static final int NAV_SIGN_OUT = 91;

    DrawerLayout drawerLayout;
    ListView drawerList;
    ArrayList<NavItem> drawerItems;
    ArrayList<Student> studentList;
    Student selectedStudent;
    String currentTab;
    SharedPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_drawer_layout);
        userPreferences = getSharedPreferences("user_preference_1", MODE_PRIVATE);

        // A caller may name the child to show (the transport screen's switcher does); otherwise
        // the child chosen last stays selected.
        int studentId = getIntent().getIntExtra("selectedStudentId", 0);
        if (studentId == 0) {
            studentId = userPreferences.getInt("selected_student_id_1", 0);
        }
        studentList = new JSONUtil().getStudentListFromLoginResponse(userPreferences.getString("loginResponse", ""));
        selectStudent(studentId);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        setupDrawer();
        setClickListners();

        String fragmentName = getIntent().getStringExtra("fragmentName");
        showTab(fragmentName == null ? ParentEyeConstant.HOME_FRAGMENT : fragmentName);

        // The quote of the day comes with a push that opens the home tab.
        if (ParentEyeConstant.HOME_FRAGMENT.equals(currentTab) && getIntent().hasExtra("quote")) {
            Intent quoteIntent = new Intent(this, QuoteDialogActivity.class);
            quoteIntent.putExtra("quote", getIntent().getSerializableExtra("quote"));
            startActivity(quoteIntent);
        }

        // Opening the home restarts the reminder chain that sign-in configured for the child.
        if (getSharedPreferences("push_notification_preference", MODE_PRIVATE)
                .getBoolean(ParentEyeConstant.IS_PUSHNOTIFICATION_CONFIG_ENABLED, false)) {
            new DailyReminderBroadcastReceiver().startFixedPushNotification(this, 0);
        }
        updateUnreadCount();
    }

    /**
     * Makes the child with the given id the selected one, as sign-in does for the first child:
     * selected_student_id_1 and the settings that the school sends per child. An unknown id selects
     * the first child. Nothing changes for a guardian without children.
     */
    void selectStudent(int studentId) {
        if (studentList.size() == 0) {
            return;
        }
        selectedStudent = studentList.get(0);
        for (int i = 0; i < studentList.size(); i++) {
            if (studentList.get(i).getId() == studentId) {
                selectedStudent = studentList.get(i);
            }
        }
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putInt("selected_student_id_1", selectedStudent.id);
        editor.putInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, selectedStudent.schoolId);
        editor.putBoolean(ParentEyeConstant.IS_MESSAGE_COMPOSE_SEARCH_ENABLED, selectedStudent.isMessageComposeSearchEnabled());
        editor.putBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE, selectedStudent.isCanComposeMessage());
        editor.putBoolean("showArvlPick", selectedStudent.isShowArvlPick());
        editor.putBoolean("showFeed", selectedStudent.isShowFeed());
        editor.putBoolean("showAchievements", selectedStudent.isShowAchievements());
        editor.putString("videoPrivellageMessage", selectedStudent.getVideoPrivellageMessage());
        editor.putString("videoUpdateMessage", selectedStudent.getVideoUpdateMessage());
        editor.putBoolean("showStudentAlertBtn", selectedStudent.isShowStudentAlertBtn());
        editor.putBoolean(ParentEyeConstant.ENABLE_APP_LOGGING, selectedStudent.isAppLoggingEnabled());
        editor.putBoolean(ParentEyeConstant.SHOW_ACHIEVEMENT_ADDED_NAME, selectedStudent.isShowAchvmntAddedName());
        editor.putBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP, selectedStudent.isNewFeeManagement());
        editor.putInt("primaryVideoSizeLimit", selectedStudent.getPrimaryVideoSizeLimit());
        editor.putInt("secondaryVideoSizeLimit", selectedStudent.getSecondaryVideoSizeLimit());
        editor.putInt("minimumVideoResolutionPixelLimit", selectedStudent.getMinimumVideoResolutionPixelLimit());
        editor.putInt("minimumVideoDurationLimitSecond", selectedStudent.getMinimumVideoDurationLimitSecond());
        editor.putBoolean(ParentEyeConstant.INDIVIDUAL_OFFLINE_FEE_COLLECTION_APP, selectedStudent.isPartialFeeCollection());
        editor.putBoolean(ParentEyeConstant.IS_VOICE_ATTACHMENT_ENABLED, selectedStudent.isAudioAttachmentEnabled());
        editor.putBoolean(ParentEyeConstant.DISABLE_ONLINE_CLASS, selectedStudent.isOnlineClassDisabled());
        editor.putBoolean(ParentEyeConstant.ENABLE_CONTACT_LIST_FOR_PARENTS, selectedStudent.isEnabledContactListForParents());
        editor.commit();
    }

    /**
     * The screens of the selected child, each shown only where the school's settings for the child
     * allow it. The home tab and the drawer list the same entries.
     */
    ArrayList<NavItem> getRoleScreens() {
        ArrayList<NavItem> items = new ArrayList<>();
        if (selectedStudent == null) {
            return items;
        }
        items.add(new NavItem(NAV_PROFILE, "Student Profile", new SpannableString(selectedStudent.getName()), R.drawable.no_profile_pic));
        items.add(new NavItem(NAV_RESULTS, "Results", new SpannableString(""), R.drawable.trophy_icon));
        items.add(new NavItem(NAV_TIMETABLE, "Timetable", new SpannableString(""), R.drawable.calendar_icon));
        items.add(new NavItem(NAV_TRANSPORT, "Transport", new SpannableString(""), R.drawable.transport_marker));
        if ("SHOW".equals(selectedStudent.getFeePayment())) {
            items.add(new NavItem(NAV_FEES, "Fees", new SpannableString(""), R.drawable.article));
        }
        if (userPreferences.getBoolean("showFeed", false)) {
            items.add(new NavItem(NAV_FEED, "Feed", new SpannableString(""), R.drawable.quotes));
        }
        if (userPreferences.getBoolean("showStudentAlertBtn", false)) {
            items.add(new NavItem(NAV_STUDENT_ALERT, "Student Alert", new SpannableString(""), R.drawable.ic_dialog_alert));
        }
        if (userPreferences.getBoolean(ParentEyeConstant.ENABLE_CONTACT_LIST_FOR_PARENTS, false)) {
            items.add(new NavItem(NAV_CONTACTS, "Contacts", new SpannableString(""), R.drawable.ic_phone));
        }
        items.add(new NavItem(NAV_MAGAZINE, "Magazine", new SpannableString(""), R.drawable.book));
        return items;
    }

    /**
     * Opens the screen of a drawer entry or home shortcut for the selected child.
     */
    void openRoleScreen(int navId) {
        Intent intent = null;
        switch (navId) {
            case NAV_PROFILE:
                intent = new Intent(this, StudentProfileActivity.class);
                intent.putExtra("studentFromSpinner", selectedStudent);
                break;
            case NAV_RESULTS:
                new StudentResultPopupUtil(this, selectedStudent).StudentResultPopup();
                break;
            case NAV_TIMETABLE:
                intent = new Intent(this, TimetableActivity.class);
                break;
            case NAV_TRANSPORT:
                intent = new Intent(this, TransportActivity.class);
                intent.putExtra("studentObject", selectedStudent);
                break;
            case NAV_FEES:
                intent = new Intent(this, FeePaymentHome.class);
                break;
            case NAV_FEED:
                intent = new Intent(this, ParentEyeFeedActivity.class);
                break;
            case NAV_STUDENT_ALERT:
                intent = new Intent(this, StudentAlert.class);
                break;
            case NAV_CONTACTS:
                intent = new Intent(this, ContactListActivity.class);
                intent.putExtra("schoolId", userPreferences.getInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, 0));
                break;
            case NAV_MAGAZINE:
                intent = new Intent(this, MagazineListingActivity.class);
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
     * Fills the drawer: the header with the guardian and the selected child, then the child's
     * screens, change password and sign out.
     */
    void setupDrawer() {
        ParentEyeImageView avatar = (ParentEyeImageView) findViewById(R.id.avatar);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView desc = (TextView) findViewById(R.id.desc);
        userName.setText(userPreferences.getString("name", ""));
        try {
            avatar.setImage(userPreferences.getString("userProfilePicUrl", ""), ParentEyeConstant.SHAPES.CIRCLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedStudent != null) {
            desc.setText(selectedStudent.getName() + " " + selectedStudent.getClassName());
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
     * Wires the bottom menu: each frame switches this screen to its tab.
     */
    private void setClickListners() {
        int[] frames = {R.id.home_menu_parent, R.id.student_diary_parent, R.id.notification_menu,
                R.id.message_menu_parent, R.id.homework_menu_parent};
        final String[] tabs = {ParentEyeConstant.HOME_FRAGMENT, ParentEyeConstant.DIARY_FRAGMENT,
                ParentEyeConstant.NOTIFICATION_FRAGMENT, ParentEyeConstant.MESSAGE_FRAGMENT, ParentEyeConstant.HOMEWORK_FRAGMENT};
        for (int i = 0; i < frames.length; i++) {
            final String tab = tabs[i];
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
     * The guardian's diary tab is the child's diary, and the home tab is the guardian's home;
     * notices, messages and homework are the shared tabs of the base class.
     */
    @Override
    public void fragmentTransaction(String fragmentType) {
        if (fragmentType.equals(ParentEyeConstant.NOTIFICATION_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.MESSAGE_FRAGMENT)
                || fragmentType.equals(ParentEyeConstant.HOMEWORK_FRAGMENT)) {
            super.fragmentTransaction(fragmentType);
            return;
        }
        Fragment fragment;
        TextView[] labels = {(TextView) findViewById(R.id.text_diary), (TextView) findViewById(R.id.textItem2),
                (TextView) findViewById(R.id.textItem5), (TextView) findViewById(R.id.textItem4)};
        for (TextView label : labels) {
            label.setTextColor(getResources().getColor(R.color.basicFontColor));
        }
        // The instance menu is this screen's own; the static one may have been taken over by a
        // class-test screen since.
        TextView spinnerLabel = null;
        if (super.actionBarMenu != null) {
            Spinner spinner = (Spinner) MenuItemCompat.getActionView(super.actionBarMenu.findItem(R.id.switch_student_spinner_menu));
            spinnerLabel = (TextView) spinner.findViewById(R.id.switch_to_me_label);
        }
        if (fragmentType.equals(ParentEyeConstant.DIARY_FRAGMENT)) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_diary));
            labels[0].setTextColor(getResources().getColor(R.color.colorPrimary));
            if (spinnerLabel != null) {
                spinnerLabel.setTextColor(getResources().getColor(R.color.colorWhite));
            }
            fragment = new StudentDiaryFragment();
            // A diary push names the diary to open; the fragment expands it once the list is in.
            Bundle arguments = new Bundle();
            arguments.putInt("expandThisDiary", getIntent().getIntExtra("expandThisDiary", 0));
            fragment.setArguments(arguments);
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            if (spinnerLabel != null) {
                spinnerLabel.setTextColor(getResources().getColor(R.color.basicFontColor));
            }
            fragment = new HomeFragment();
            getSupportFragmentManager().popBackStack();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment, fragmentType);
        ft.commit();
    }

    /**
     * Refreshes the unread badges of the bottom menu for the selected child. The diary tab calls it
     * after a diary was read, and so does the push screen.
     */
    public void updateUnreadCount() {
        new CommonService().updateUnreadCount(findViewById(R.id.include));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        super.actionBarMenu = menu;
        getMenuInflater().inflate(R.menu.menu, menu);
        Spinner switchStudentSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.switch_student_spinner_menu));
        setupSpinner(switchStudentSpinner);
        return true;
    }

    /**
     * Fills the action-bar spinner with the children from the saved login response and, when the
     * account has another role, a "Switch as" entry (id 0). The first report of the spinner comes
     * from setting the selection and is ignored; a real choice selects that child and reloads the
     * current tab, or switches the role.
     */
    public void setupSpinner(final Spinner switchStudentSpinner) {
        final ArrayList<Student> spinnerList = new ArrayList<>(studentList);
        if (userPreferences.getBoolean("canSwitch", false)) {
            spinnerList.add(new Student(0, "Switch as " + userPreferences.getString("switchAs", "")));
        }
        if (spinnerList.size() == 1) {
            switchStudentSpinner.setClickable(false);
        }
        int selectedIndex = 0;
        for (int i = 0; i < spinnerList.size(); i++) {
            if (selectedStudent != null && spinnerList.get(i).getId() == selectedStudent.getId()) {
                selectedIndex = i;
            }
        }
        final int shownIndex = selectedIndex;
        // Off the home tab the spinner sits on the coloured action bar and is drawn for it.
        boolean innerActivity = !ParentEyeConstant.HOME_FRAGMENT.equals(currentTab);
        switchStudentSpinner.setAdapter(new SwitchingSpinnerAdapter(this, R.layout.switch_menu_spinner_item, spinnerList, innerActivity));
        switchStudentSpinner.setSelection(selectedIndex);
        switchStudentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spinnerIntilized) {
                    spinnerIntilized = true;
                    return;
                }
                Student student = spinnerList.get(i);
                if (student.getId() == 0) {
                    switchStudentSpinner.setSelection(shownIndex);
                    switchRole();
                } else if (selectedStudent == null || student.getId() != selectedStudent.getId()) {
                    selectStudent(student.getId());
                    setupDrawer();
                    showTab(currentTab);
                    updateUnreadCount();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Switches the account to its employee role, saves the new session as sign-in does, and opens
     * the home of the role the server answered with. On error the guardian stays here.
     */
    void switchRole() {
        final CommonService commonService = new CommonService();
        if (!commonService.isNetworkAvailableorNot(this)) {
            Toast.makeText(this, "Sorry no internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        final Context context = this;
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "Please wait", "Switching user to Employee...", true);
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
        String url = "https://secure.school-portal.example/api/switch_role/Employee?username="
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
     * The guardian's home tab: the selected child and a shortcut to each of the child's screens.
     */
    public static class HomeFragment extends Fragment {

        public HomeFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.main_home_fragment, container, false);
            final GuardianMainActivity activity = (GuardianMainActivity) getActivity();
            TextView title = (TextView) view.findViewById(R.id.home_title);
            TextView subtitle = (TextView) view.findViewById(R.id.home_subtitle);
            LinearLayout shortcuts = (LinearLayout) view.findViewById(R.id.home_shortcuts);
            if (activity.selectedStudent == null) {
                title.setText("No student is linked to this account");
                return view;
            }
            title.setText(activity.selectedStudent.getName());
            subtitle.setText(activity.selectedStudent.getClassName());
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
