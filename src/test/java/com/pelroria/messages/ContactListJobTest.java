package com.pelroria.messages;

import static com.pelroria.host.StandIn.tapShortcut;
import static com.pelroria.messages.MessageScreens.idle;
import static com.pelroria.messages.MessageScreens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;

import com.pelroria.entity.Employee;
import com.pelroria.host.StandIn;
import com.pelroria.main.ContactListActivity;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The staff contact list: the school's employees from the stand-in, narrowed by the search,
 * and a tap on a number that opens the dialer.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListJobTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    static ListView contacts(ContactListActivity screen, int count) {
        ListView list = screen.findViewById(R.id.contact_list_view);
        StandIn.waitFor(count + " contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static String name(ListView list, int position) {
        return ((Employee) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void guardianFindsATeacherInTheStaffContactsAndDialsHer() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        tapShortcut(home, "Contacts");
        ContactListActivity screen = next(home);
        ListView list = contacts(screen, 7);
        assertEquals("Asha Menon", name(list, 0));

        ((EditText) screen.findViewById(R.id.search_employee_from_profile_list)).setText("ra");
        contacts(screen, 2);
        assertEquals("Priya Raman", name(list, 0));
        assertEquals("Ravi Kumar", name(list, 1));

        list.getAdapter().getView(0, null, list).findViewById(R.id.teacher_call_btn).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000108", dial.getData().toString());
    }

    @Test
    public void theContactsAreOfTheSelectedChildsSchool() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        Spinner children = (Spinner) MenuItemCompat.getActionView(GuardianMainActivity.actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        children.setSelection(1);
        idle();
        tapShortcut(home, "Contacts");
        ListView list = contacts(next(home), 1);
        assertEquals("Lata Pillai", name(list, 0));
    }
}
