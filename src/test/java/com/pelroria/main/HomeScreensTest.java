package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelroria.host.StandIn;
import com.pelroria.util.ParentEyeConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The three role homes, opened the way a user reaches them: signed in through the start screen
 * against the stand-in backend (StandIn.signIn), which saves the session and opens the role's home.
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
    }

    @Test
    public void guardianDiaryTabIsTheChildsDiary() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);

        home.findViewById(R.id.student_diary_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment tab = shownTab(home);
        assertTrue(tab instanceof StudentDiaryFragment);
        assertEquals(ParentEyeConstant.DIARY_FRAGMENT, tab.getTag());
    }
}
