package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.host.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The employees' attendance of a day from the stand-in's records, today's first and then
 * another day picked on the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeAttendanceTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    private static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day.getTime();
    }

    /** Picks the day on the screen's calendar and taps Done. */
    private static void pickOnCalendar(EmployeeAttendanceActivity attendance, Date day) {
        StaffScreens.tap(attendance.findViewById(R.id.employee_attendance_icon));
        attendance.calendar.selectDate(day);
        StaffScreens.tap(attendance.calendarPopup.findViewById(R.id.done_button));
    }

    /** The in and out times the list shows for the employee, once it shows the employee. */
    private static String timesOf(RecyclerView list, String employee) {
        View row = StaffScreens.rowShowing(list, employee);
        return ((TextView) row.findViewById(R.id.employee_attendance_employee_in_time)).getText() + " / "
                + ((TextView) row.findViewById(R.id.employee_attendance_employee_out_time)).getText();
    }

    @Test
    public void principalSeesTodaysAttendanceThenYesterdaysFromTheCalendar() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        EmployeeAttendanceActivity attendance = StaffScreens.openFromHome(home, "My Attendance");
        RecyclerView list = (RecyclerView) attendance.findViewById(R.id.employee_attendance_recyclerview);
        TextView date = (TextView) attendance.findViewById(R.id.employee_attendance_date);

        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), date.getText().toString());
        assertEquals("08:52 AM /  - ", timesOf(list, "Ravi Kumar"));
        assertEquals("Absent /  - ", timesOf(list, "George Varghese"));
        assertEquals(7, list.getAdapter().getItemCount());

        pickOnCalendar(attendance, daysAgo(1));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(daysAgo(1)), date.getText().toString());
        StandIn.waitFor("yesterday's attendance", () -> "Absent /  - ".equals(timesOf(list, "Fatima Sheikh")));
        assertEquals("09:05 AM / 02:15 PM", timesOf(list, "George Varghese"));
    }

    @Test
    public void aDayWithoutAttendanceShowsTheMessage() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        EmployeeAttendanceActivity attendance = StaffScreens.openFromHome(home, "My Attendance");
        RecyclerView list = (RecyclerView) attendance.findViewById(R.id.employee_attendance_recyclerview);
        StaffScreens.rowShowing(list, "Ravi Kumar");

        pickOnCalendar(attendance, daysAgo(4));
        StandIn.waitFor("the message", () -> attendance.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void teacherSeesOnlyOwnAttendance() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeAttendanceActivity attendance = StaffScreens.openFromHome(home, "My Attendance");
        RecyclerView list = (RecyclerView) attendance.findViewById(R.id.employee_attendance_recyclerview);

        assertEquals("08:52 AM /  - ", timesOf(list, "Ravi Kumar"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(StaffScreens.findRow(list, "Asha Menon"));
    }
}
