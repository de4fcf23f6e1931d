package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.host.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The school's employees from the home's Staff shortcut, searched by name, one opened with its
 * profile and dialled; an employee's own profile from the home.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeProfileTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void principalSearchesTheStaffOpensAProfileAndDials() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        EmployeeProfileListActivity staff = StaffScreens.openFromHome(home, "Staff");
        ListView list = (ListView) staff.findViewById(R.id.teacher_profile_list_view);
        StandIn.waitFor("the school's employees", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);

        ((EditText) staff.findViewById(R.id.search_teacher_from_profile_list)).setText("ra");
        StandIn.waitFor("the employees named with ra", () -> list.getAdapter().getCount() == 2);
        StaffScreens.tapRow(list, "Priya Raman");

        EmployeeProfileActivity profile = StandIn.next(staff);
        assertEquals("Priya Raman", ((TextView) profile.findViewById(R.id.teacher_name)).getText().toString());
        assertEquals("English teacher", ((TextView) profile.findViewById(R.id.teacher_desig)).getText().toString());
        assertEquals("9000000108", ((TextView) profile.findViewById(R.id.teacher_phone_number)).getText().toString());
        profile.findViewById(R.id.teacher_call_btn).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000108", dial.getDataString());
    }

    @Test
    public void teacherOpensOwnProfileFromHome() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeProfileActivity profile = StaffScreens.openFromHome(home, "My Profile");

        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.teacher_name)).getText().toString());
        assertEquals("Mathematics teacher", ((TextView) profile.findViewById(R.id.teacher_desig)).getText().toString());
        assertEquals("9000000102", ((TextView) profile.findViewById(R.id.teacher_phone_number)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.search_teacher_text_box).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.teacher_call_btn).getVisibility());
        // The own achievements show below the profile.
        StaffScreens.rowShowing((ListView) profile.findViewById(R.id.achievement_listview), "Completed the science lab safety course");
    }
}
