package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelroria.entity.User;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The three role homes, opened the way sign-in leaves the app: the login response of the role is
 * saved by the app's own writer, then the home starts with the extras sign-in sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private static final String GUARDIAN_LOGIN = "{\"status\":\"success\",\"data\":{\"user\":{"
            + "\"id\":501,\"name\":\"Meera Nair\",\"user_role_id\":7001,\"role\":\"Guardian\",\"profile_pic\":\"\","
            + "\"address\":\"12 Lake Road\",\"mobile_no\":\"9876543210\",\"token\":\"guardian-token\",\"can_switch\":false,"
            + "\"student_list\":["
            + "{\"id\":11,\"name\":\"Anu Nair\",\"class_name\":\"5 A\",\"class_teacher\":\"Ravi\",\"profile_pic\":\"\","
            + "\"admn_no\":\"A11\",\"dob\":\"2014-02-01\",\"school_id\":31,\"class_id\":501,\"passport_no\":\"\","
            + "\"config_items\":{\"leave_description\":\"\",\"push_config\":{\"alert_interval\":2,\"regular_reminder_time\":\"07:30:00\",\"first_order_frequency\":1,\"second_order_frequency\":2,\"third_order_frequency\":3},\"show_pe_feed\":true,\"can_compose_message_for_parent\":false}},"
            + "{\"id\":12,\"name\":\"Arun Nair\",\"class_name\":\"2 B\",\"class_teacher\":\"Lata\",\"profile_pic\":\"\","
            + "\"admn_no\":\"A12\",\"dob\":\"2017-06-09\",\"school_id\":32,\"class_id\":502,\"passport_no\":\"\","
            + "\"config_items\":{\"leave_description\":\"\",\"show_pe_feed\":false}}]}}}";

    private static final String EMPLOYEE_LOGIN = "{\"status\":\"success\",\"data\":{\"user\":{"
            + "\"id\":601,\"name\":\"Ravi Kumar\",\"user_role_id\":8001,\"role\":\"Employee\",\"profile_pic\":\"\","
            + "\"address\":\"School campus\",\"mobile_no\":\"9876500000\",\"token\":\"employee-token\","
            + "\"employee_type\":\"Teacher\",\"designation\":\"Class teacher\",\"school_id\":31,\"school_name\":\"Lakeside School\","
            + "\"employee_id\":41,\"config_items\":{\"notice_compose\":false},"
            + "\"class_subject_list\":[{\"school_class_id\":501,\"class_name\":\"5 A\",\"subject_id\":3,\"subject_name\":\"Maths\"}]}}}";

    private static final String MANAGER_LOGIN = "{\"status\":\"success\",\"data\":{\"user\":{"
            + "\"id\":701,\"name\":\"Sara Thomas\",\"user_role_id\":9001,\"role\":\"CorporateManager\",\"profile_pic\":\"\","
            + "\"address\":\"Head office\",\"mobile_no\":\"9876511111\",\"token\":\"manager-token\","
            + "\"corporate_id\":5,\"corporate_name\":\"Lakeside Trust\","
            + "\"school_list\":[{\"school_id\":31,\"school_name\":\"Lakeside School\",\"school_nickName\":\"LS\"},"
            + "{\"school_id\":32,\"school_name\":\"Hillside School\",\"school_nickName\":\"\"}],"
            + "\"class_subject_list\":[{\"school_class_id\":501,\"class_name\":\"5 A\",\"subject_id\":\"\",\"subject_name\":\"\"}]}}}";

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Saves the session as sign-in does, from the server's login response. */
    private void signIn(String loginResponse) {
        User user = new JSONUtil().getUserObjectFromJSON(loginResponse);
        assertTrue(new SharedPreferenceUtil().saveUserAssets(user, loginResponse, context));
    }

    private SharedPreferences userPreferences() {
        return context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
    }

    private <T extends Activity> T open(Class<T> home, Intent intent) {
        T activity = Robolectric.buildActivity(home, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment shownTab(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void guardianHomeOpensOnTheHomeTabOfTheFirstChild() {
        signIn(GUARDIAN_LOGIN);
        Intent intent = new Intent(context, GuardianMainActivity.class);
        intent.putExtra("selectedStudentId", userPreferences().getInt("selectedStudentId", 0));

        GuardianMainActivity home = open(GuardianMainActivity.class, intent);

        Fragment tab = shownTab(home);
        assertTrue(tab instanceof GuardianMainActivity.HomeFragment);
        assertEquals(ParentEyeConstant.HOME_FRAGMENT, tab.getTag());
        assertEquals(11, home.selectedStudent.getId());
        assertNotNull(GuardianMainActivity.actionBarMenu);
        // The child's reminder settings start the re-engagement reminder.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void employeeHomeOpensOnTheHomeTab() {
        signIn(EMPLOYEE_LOGIN);
        Intent intent = new Intent(context, EmployeeMainActivity.class);
        intent.putExtra(ParentEyeConstant.CURRENT_USER_ID, userPreferences().getInt("id", 0));

        EmployeeMainActivity home = open(EmployeeMainActivity.class, intent);

        Fragment tab = shownTab(home);
        assertTrue(tab instanceof EmployeeMainActivity.HomeFragment);
        assertEquals(ParentEyeConstant.HOME_FRAGMENT, tab.getTag());
    }

    @Test
    public void corporateManagerHomeOpensOnTheHomeTab() {
        signIn(MANAGER_LOGIN);
        Intent intent = new Intent(context, CorporateManagerMainActivity.class);
        intent.putExtra(ParentEyeConstant.CURRENT_USER_ID, userPreferences().getInt("id", 0));

        CorporateManagerMainActivity home = open(CorporateManagerMainActivity.class, intent);

        Fragment tab = shownTab(home);
        assertTrue(tab instanceof CorporateManagerHomeFragment);
        assertEquals(ParentEyeConstant.HOME_FRAGMENT, tab.getTag());
    }

    @Test
    public void choosingAnotherChildSelectsItWithItsSchoolAndSettings() {
        signIn(GUARDIAN_LOGIN);
        GuardianMainActivity home = open(GuardianMainActivity.class, new Intent(context, GuardianMainActivity.class));
        assertTrue(userPreferences().getBoolean("showFeed", false));

        Spinner children = (Spinner) MenuItemCompat.getActionView(GuardianMainActivity.actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        children.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(12, userPreferences().getInt("selected_student_id_1", 0));
        assertEquals(32, userPreferences().getInt(ParentEyeConstant.SELECTED_STUDENT_SCHOOL_ID, 0));
        assertFalse(userPreferences().getBoolean("showFeed", true));
        assertTrue(userPreferences().getBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE, false));
        assertEquals(12, home.selectedStudent.getId());
    }

    @Test
    public void guardianDiaryTabIsTheChildsDiary() {
        signIn(GUARDIAN_LOGIN);
        Intent intent = new Intent(context, GuardianMainActivity.class);
        intent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);

        GuardianMainActivity home = open(GuardianMainActivity.class, intent);

        Fragment tab = shownTab(home);
        assertTrue(tab instanceof StudentDiaryFragment);
        assertEquals(ParentEyeConstant.DIARY_FRAGMENT, tab.getTag());
    }
}
