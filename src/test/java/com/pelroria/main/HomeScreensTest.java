package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Employee;
import com.pelroria.entity.NavItem;
import com.pelroria.entity.School;
import com.pelroria.host.StandIn;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three role homes, opened the way a user reaches them: signed in through the start screen
 * against the stand-in backend (StandIn.signIn), which saves the session and opens the role's home.
 * The drawer entries and home shortcuts of each role, the bottom tabs, the guardian's child
 * switcher, the corporate manager's school switcher and role switch, and sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    private SharedPreferences userPreferences() {
        return context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
    }

    private Fragment shownTab(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void guardianHomeOpensOnTheHomeTabOfTheFirstChild() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);

        Fragment tab = shownTab(home);
        assertTrue(tab instanceof GuardianMainActivity.HomeFragment);
        assertEquals(ParentEyeConstant.HOME_FRAGMENT, tab.getTag());
        assertEquals(1001, home.selectedStudent.getId());
        assertNotNull(GuardianMainActivity.actionBarMenu);
        // The child's reminder settings start the re-engagement reminder.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void employeeHomeOpensOnTheHomeTab() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);

        Fragment tab = shownTab(home);
        assertTrue(tab instanceof EmployeeMainActivity.HomeFragment);
        assertEquals(ParentEyeConstant.HOME_FRAGMENT, tab.getTag());
    }

    @Test
    public void corporateManagerHomeOpensOnTheHomeTab() {
        CorporateManagerMainActivity home = StandIn.signIn(StandIn.CORPORATE_MANAGER);

        Fragment tab = shownTab(home);
        assertTrue(tab instanceof CorporateManagerHomeFragment);
        assertEquals(ParentEyeConstant.HOME_FRAGMENT, tab.getTag());
    }

    @Test
    public void choosingAnotherChildSelectsItWithItsSchoolAndSettings() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        assertTrue(userPreferences().getBoolean("showFeed", false));

        Spinner children = (Spinner) MenuItemCompat.getActionView(GuardianMainActivity.actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        children.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1005, userPreferences().getInt("selected_student_id_1", 0));
        assertEquals(12, userPreferences().getInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, 0));
        assertFalse(userPreferences().getBoolean("showFeed", true));
        assertTrue(userPreferences().getBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE, false));
        assertEquals(1005, home.selectedStudent.getId());
        // The home tab and the drawer are the new child's: Hillside shows its children no feed or
        // student alert.
        assertEquals("Arun Nair", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        assertEquals("Arun Nair 2 B", ((TextView) home.findViewById(R.id.desc)).getText().toString());
        assertEquals(Arrays.asList("Student Profile", "Results", "Timetable", "Transport", "Fees", "Contacts", "Magazine",
                "Change Password", "Sign Out"), titles(home.drawerItems));
    }

    private static List<String> titles(List<NavItem> items) {
        List<String> titles = new ArrayList<>();
        for (NavItem item : items) {
            titles.add(item.mTitle);
        }
        return titles;
    }

    /** Drops the activities started so far: Robolectric keeps them in one list for the whole app. */
    private void dropStartedActivities() {
        while (shadowOf(context).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The screen each drawer entry and home shortcut opens, by its title; Dialog where it asks first in a dialog. */
    private static final Map<String, Class<?>> SCREENS = new HashMap<>();

    static {
        SCREENS.put("Student Profile", StudentProfileActivity.class);
        SCREENS.put("Results", Dialog.class);
        SCREENS.put("Timetable", TimetableActivity.class);
        SCREENS.put("Transport", TransportActivity.class);
        SCREENS.put("Fees", FeePaymentHome.class);
        SCREENS.put("Feed", ParentEyeFeedActivity.class);
        SCREENS.put("Student Alert", StudentAlert.class);
        SCREENS.put("Contacts", ContactListActivity.class);
        SCREENS.put("Magazine", MagazineListingActivity.class);
        SCREENS.put("Write Diary", ComposeDiaryActivity.class);
        SCREENS.put("Write Message", ComposeMessageActivity.class);
        SCREENS.put("Emergency Message", ComposeMessageActivity.class);
        SCREENS.put("Write Notice", ComposeNoticeActivity.class);
        SCREENS.put("Students", StudentProfileEmployeActivity.class);
        SCREENS.put("Fee Collection", StudentProfileEmployeActivity.class);
        SCREENS.put("Student Promotion", StudentPromotionActivity.class);
        SCREENS.put("Class Tests", ClassTestListing.class);
        SCREENS.put("Mark Entry", MarkEntryActivity.class);
        SCREENS.put("Analytics", AnalyticsActivity.class);
        SCREENS.put("Achievements", AddAchievementActivity.class);
        SCREENS.put("My Profile", EmployeeProfileActivity.class);
        SCREENS.put("Staff", EmployeeProfileListActivity.class);
        SCREENS.put("My Attendance", EmployeeAttendanceActivity.class);
        SCREENS.put("Staff Attendance", EmployeeAttendanceActivity.class);
        SCREENS.put("SMS Top-up", Dialog.class);
        SCREENS.put("Change Password", PasswordChangeActivity.class);
    }

    /**
     * Each role: its account, the screen its "Attendance" opens, its home, and the screens that its
     * type and its school's settings unlock (the drawer adds change password and sign out).
     */
    private static final Object[][] ROLES = {
            {StandIn.GUARDIAN, null, GuardianMainActivity.class,
                    "Student Profile, Results, Timetable, Transport, Fees, Feed, Student Alert, Contacts, Magazine"},
            {StandIn.TEACHER, TeacherAttendanceActivity.class, EmployeeMainActivity.class,
                    "Write Diary, Write Message, Write Notice, Attendance, Timetable, Students, Fee Collection, Student Promotion, "
                            + "Class Tests, Mark Entry, Analytics, Achievements, My Profile, Staff, My Attendance, SMS Top-up, Feed, Magazine, Contacts"},
            {StandIn.PRINCIPAL, PrincipalAttendance.class, EmployeeMainActivity.class,
                    "Write Diary, Write Message, Emergency Message, Write Notice, Attendance, Timetable, Students, Fee Collection, Student Promotion, "
                            + "Class Tests, Mark Entry, Analytics, Achievements, My Profile, Staff, My Attendance, SMS Top-up, Feed, Magazine, Contacts"},
            {StandIn.COORDINATOR, TeacherAttendanceActivity.class, EmployeeMainActivity.class,
                    "Write Diary, Write Message, Emergency Message, Write Notice, Attendance, Timetable, Students, Fee Collection, Student Promotion, "
                            + "Class Tests, Mark Entry, Analytics, Achievements, My Profile, Staff, My Attendance, SMS Top-up, Feed, Magazine, Contacts"},
            {StandIn.SCHOOL_ADMINISTRATOR, PrincipalAttendance.class, EmployeeMainActivity.class,
                    "Write Diary, Write Message, Emergency Message, Write Notice, Attendance, Timetable, Students, Fee Collection, Student Promotion, "
                            + "Class Tests, Mark Entry, Analytics, Achievements, My Profile, Staff, My Attendance, SMS Top-up, Feed, Magazine, Contacts"},
            {StandIn.SUPPORTING_STAFF, null, EmployeeMainActivity.class,
                    "Timetable, Analytics, Achievements, My Profile, Staff, My Attendance, SMS Top-up, Feed, Magazine, Contacts"},
            {StandIn.CORPORATE_MANAGER, PrincipalAttendance.class, CorporateManagerMainActivity.class,
                    "Write Diary, Write Message, Write Notice, Attendance, Timetable, Students, Staff, Staff Attendance, Analytics, Contacts, Magazine"},
    };

    /** Checks that the entry just tapped opened its screen (or its dialog) as the app declares it. */
    private void assertOpened(String role, String title, Class<?> attendanceScreen, ParentEyeMainActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> expected = title.equals("Attendance") ? attendanceScreen : SCREENS.get(title);
        String what = role + ": " + title;
        if (expected == Dialog.class) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(what, dialog != null && dialog.isShowing());
            dialog.dismiss();
            return;
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(what, intent);
        assertEquals(what, expected.getName(), intent.getComponent().getClassName());
        assertNotNull(what + " is declared", context.getPackageManager().resolveActivity(intent, 0));
    }

    @Test
    public void eachDrawerEntryAndHomeShortcutOpensItsScreenAndSignOutLeadsToTheLoginScreen() {
        for (Object[] row : ROLES) {
            StandIn.Account account = (StandIn.Account) row[0];
            String role = account.username;
            List<String> screens = Arrays.asList(((String) row[3]).split(", "));
            StandIn.reset();
            ParentEyeMainActivity home = StandIn.signIn(account);
            assertEquals(role, row[2], home.getClass());
            dropStartedActivities();

            List<String> drawer = new ArrayList<>(screens);
            drawer.addAll(Arrays.asList("Change Password", "Sign Out"));
            assertEquals(role, drawer, titles(home.drawerItems));
            LinearLayout shortcuts = home.findViewById(R.id.home_shortcuts);
            assertEquals(role, screens.size(), shortcuts.getChildCount());
            for (int i = 0; i < shortcuts.getChildCount(); i++) {
                Button shortcut = (Button) shortcuts.getChildAt(i);
                assertEquals(role, screens.get(i), shortcut.getText().toString());
                shortcut.performClick();
                assertOpened(role, screens.get(i), (Class<?>) row[1], home);
            }
            for (int i = 0; i < drawer.size() - 1; i++) {
                home.drawerList.performItemClick(null, i, i);
                assertOpened(role, drawer.get(i), (Class<?>) row[1], home);
            }

            home.drawerList.performItemClick(null, drawer.size() - 1, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Intent signedOut = shadowOf(home).getNextStartedActivity();
            assertEquals(role, MainActivity.class.getName(), signedOut.getComponent().getClassName());
            assertEquals(role, "signOut", signedOut.getStringExtra("from"));
            assertTrue(role, userPreferences().getAll().isEmpty());
            assertTrue(role, context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE).getAll().isEmpty());
            dropStartedActivities();
            Activity nextStart = StandIn.launch();
            assertNotNull(role, nextStart.findViewById(R.id.username));
            assertNull(role, shadowOf(nextStart).getNextStartedActivity());
        }
    }

    @Test
    public void eachBottomTabShowsItsListAndSupportingStaffHaveNoDiaryOrHomeworkTab() {
        // The fragment each bottom frame (home, diary, notices, messages, homework) shows; null: the
        // frame does nothing and the tab shown before stays.
        Object[][] tabs = {
                {StandIn.GUARDIAN, GuardianMainActivity.HomeFragment.class, StudentDiaryFragment.class, NoticeFragment.class,
                        MessageFragment.class, HomeworkFragment.class},
                {StandIn.TEACHER, EmployeeMainActivity.HomeFragment.class, EmployeeDiaryFragment.class, NoticeFragment.class,
                        MessageFragment.class, HomeworkFragment.class},
                {StandIn.SUPPORTING_STAFF, EmployeeMainActivity.HomeFragment.class, null, NoticeFragment.class,
                        MessageFragment.class, null},
                {StandIn.CORPORATE_MANAGER, CorporateManagerHomeFragment.class, EmployeeDiaryFragment.class, NoticeFragment.class,
                        MessageFragment.class, HomeworkFragment.class},
        };
        for (Object[] row : tabs) {
            StandIn.reset();
            context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).edit().clear().commit();
            dropStartedActivities();
            ParentEyeMainActivity home = StandIn.signIn((StandIn.Account) row[0]);
            Class<?> shown = null;
            for (int i = 0; i < ParentEyeMainActivity.TAB_FRAMES.length; i++) {
                home.findViewById(ParentEyeMainActivity.TAB_FRAMES[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                if (row[i + 1] != null) {
                    shown = (Class<?>) row[i + 1];
                }
                Fragment tab = shownTab(home);
                String what = ((StandIn.Account) row[0]).username + ": " + ParentEyeMainActivity.TABS[i];
                assertEquals(what, shown, tab.getClass());
                if (row[i + 1] != null) {
                    assertEquals(what, ParentEyeMainActivity.TABS[i], tab.getTag());
                }
            }
        }
    }

    @Test
    public void corporateManagersSchoolSwitchReloadsTheClassesOfTheChosenSchool() {
        CorporateManagerMainActivity home = StandIn.signIn(StandIn.CORPORATE_MANAGER);
        Spinner schools = (Spinner) MenuItemCompat.getActionView(home.actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        assertEquals(2, schools.getCount());

        schools.setSelection(1);
        StandIn.waitFor("Hillside's classes", () -> userPreferences().getInt(ParentEyeConstant.SELECTED_SCHOOL_ID, 0) == 12);

        assertEquals(12, userPreferences().getInt(ParentEyeConstant.SCHOOL_ID, 0));
        assertEquals("Hillside School", userPreferences().getString("schoolName", ""));
        ArrayList<ClassSubject> classes = new JSONUtil().getClassSubjectListFromLoginResponse(userPreferences().getString("loginResponse", ""));
        assertEquals(1, classes.size());
        assertEquals("2 B", classes.get(0).getClassName());
        // The home tab is built anew for the school, and the drawer's screens open for it.
        assertEquals("Hillside School", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
        assertEquals("Hillside School", ((TextView) home.findViewById(R.id.desc)).getText().toString());
        dropStartedActivities();
        home.openRoleScreen(CorporateManagerMainActivity.NAV_CONTACTS);
        assertEquals(12, shadowOf(home).getNextStartedActivity().getIntExtra("schoolId", 0));
    }

    @Test
    public void switchAsEmployeeSavesTheEmployeeSessionAndOpensTheEmployeesHome() {
        CorporateManagerMainActivity home = StandIn.signIn(StandIn.CORPORATE_MANAGER_AND_PRINCIPAL);
        Spinner schools = (Spinner) MenuItemCompat.getActionView(home.actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        assertEquals(2, schools.getCount());
        assertEquals("Switch as Employee", ((School) schools.getItemAtPosition(1)).getSchoolName());

        schools.setSelection(1);
        StandIn.waitFor("the employee's session", () -> ParentEyeConstant.EMPLOYEE.equals(userPreferences().getString(ParentEyeConstant.CURRENT_USER_TYPE, "")));

        assertEquals(8009, userPreferences().getInt("current_userrole_id_1", 0));
        assertEquals("Principal", userPreferences().getString("employeeType", ""));
        Activity next = StandIn.next(home);
        assertTrue(next instanceof EmployeeMainActivity);
        assertTrue(shownTab((FragmentActivity) next) instanceof EmployeeMainActivity.HomeFragment);
        assertEquals("Riverside School", ((TextView) next.findViewById(R.id.desc)).getText().toString());

        // And back: the employee's home offers the corporate manager's role.
        Spinner employeeSchools = (Spinner) MenuItemCompat.getActionView(((EmployeeMainActivity) next).actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        assertEquals("Switch as CorporateManager", ((Employee) employeeSchools.getItemAtPosition(1)).getSchoolName());
        employeeSchools.setSelection(1);
        StandIn.waitFor("the corporate manager's session", () -> ParentEyeConstant.CORPORATEMANAGER.equals(userPreferences().getString(ParentEyeConstant.CURRENT_USER_TYPE, "")));
        assertTrue(StandIn.next(next) instanceof CorporateManagerMainActivity);
    }

    @Test
    public void smsTopUpAsksForTheNumberOfSmsAndOpensTheTopUpWithItsCost() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        dropStartedActivities();

        home.openRoleScreen(EmployeeMainActivity.NAV_SMS_TOPUP);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter the number of SMS", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.openRoleScreen(EmployeeMainActivity.NAV_SMS_TOPUP);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("200");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent topUp = shadowOf(home).getNextStartedActivity();
        assertEquals(SmsTopupActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals("200", topUp.getStringExtra("SMSQuota"));
        assertEquals("50.00", topUp.getStringExtra("SMSCost"));
    }
}
