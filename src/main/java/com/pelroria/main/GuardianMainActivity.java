package com.pelroria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.pelroria.entity.NavItem;
import com.pelroria.entity.Quote;
import com.pelroria.entity.Student;
import com.pelroria.util.DBHelper;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.StudentResultPopupUtil;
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
    static final int NAV_TRANSPORT = 3;
    static final int NAV_FEES = 4;
    static final int NAV_STUDENT_ALERT = 5;
    static final int NAV_CONTACTS = 6;

    ArrayList<Student> studentList;
    Student selectedStudent;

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
        setupHome();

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
            loadQuotes();
        }
        updateUnreadCount();
    }

    /**
     * Stores the school's quotes for the daily reminder (DailyReminderBroadcastReceiver shows one a day)
     * when the phone has none left to show.
     */
    private void loadQuotes() {
        final DBHelper dbHelper = new DBHelper(this);
        if (dbHelper.getQuoteForPushNotification().getQuote() != null) {
            return;
        }
        new ParentEyeDataProvider(new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                for (Quote quote : new JSONUtil().getQuoteFromResponse(response)) {
                    dbHelper.addQuote(quote);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).doGetRequest(this, "https://app.schoolfeed.example/index.php/parentEyeApi/quotes/schoolId/"
                + userPreferences.getInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, 0));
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
    @Override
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
     * The screen of a drawer entry or home shortcut for the selected child; the results open in a
     * popup here, and the entries every home shares are the base class's.
     */
    @Override
    Intent getRoleScreenIntent(int navId) {
        switch (navId) {
            case NAV_PROFILE:
                return new Intent(this, StudentProfileActivity.class).putExtra("studentFromSpinner", selectedStudent);
            case NAV_RESULTS:
                new StudentResultPopupUtil(this, selectedStudent).StudentResultPopup();
                return null;
            case NAV_TRANSPORT:
                // The screen reads the child's transport and bus, which only the full entry of the login response holds.
                return new Intent(this, TransportActivity.class)
                        .putExtra("studentObject", new JSONUtil().getSelectedStudentFromJSON(this, selectedStudent.getId()));
            case NAV_FEES:
                return new Intent(this, FeePaymentHome.class);
            case NAV_STUDENT_ALERT:
                return new Intent(this, StudentAlert.class);
            case NAV_CONTACTS:
                return new Intent(this, ContactListActivity.class)
                        .putExtra("schoolId", userPreferences.getInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, 0));
        }
        return super.getRoleScreenIntent(navId);
    }

    /**
     * The drawer names the selected child under the guardian.
     */
    @Override
    String getDrawerDescription() {
        return selectedStudent == null ? null : selectedStudent.getName() + " " + selectedStudent.getClassName();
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
                    switchStudentSpinner.setSelection(selectedStudent == null ? shownIndex : spinnerList.indexOf(selectedStudent));
                    switchRole(ParentEyeConstant.EMPLOYEE);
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
     * The guardian's home tab: the selected child and a shortcut to each of the child's screens.
     */
    @Override
    View createHomeTab(LayoutInflater inflater, ViewGroup container) {
        if (selectedStudent == null) {
            return buildHomeTab(inflater, container, "No student is linked to this account", "", false);
        }
        return buildHomeTab(inflater, container, selectedStudent.getName(), selectedStudent.getClassName(), true);
    }

    /**
     * The guardian's home tab, filled by createHomeTab.
     */
    public static class HomeFragment extends HomeTab {
    }
}
