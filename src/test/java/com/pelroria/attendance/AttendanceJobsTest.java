package com.pelroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Student;
import com.pelroria.host.StandIn;
import com.pelroria.main.PrincipalAttendance;
import com.pelroria.main.R;
import com.pelroria.main.StaffScreens;
import com.pelroria.main.StudentAlert;
import com.pelroria.main.StudentJobsTest;
import com.pelroria.main.TeacherAttendanceActivity;
import com.pelroria.util.ParentEyeCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * The attendance jobs from the app's start against the stand-in backend: a teacher takes the class's
 * attendance, the principal's overview and a guardian's student alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    /** Arun Nair's beacon (2 B, Hillside School), as the stand-in gives it. */
    static final String ARUN_BEACON = "0c9d8e7f-6a5b-4c3d-8e2f-1a0b9c8d7e12-201-1005";

    @Before
    public void setUp() {
        StandIn.reset();
        PhoneBluetooth.setUp();
    }

    @Test
    public void teacherTakesClassAttendanceWithBeaconsAndByHand() {
        TeacherAttendanceActivity attendance = StandIn.openShortcut(StandIn.HILLSIDE_TEACHER, "Attendance");
        View popup = chooseAbsentees(attendance);
        ListView students = popup.findViewById(R.id.message_compose_popup_listview);
        StandIn.allowRequestedPermissions(attendance);
        Button scan = popup.findViewById(R.id.edit_group_btn);
        assertEquals(View.VISIBLE, scan.getVisibility());

        scan.performClick();
        PhoneBluetooth.runScanService();
        PhoneBluetooth.advertise(PhoneBluetooth.iBeacon(ARUN_BEACON), -60);
        PhoneBluetooth.scanUntil("the scan's result", () -> student(students, "Kiran Das").isAbsent() && !student(students, "Arun Nair").isAbsent());
        assertTrue(student(students, "Farah Khan").isAbsent());

        // Kiran is in class without his beacon: the teacher marks him present by hand.
        students.performItemClick(null, position(students, "Kiran Das"), 0);
        popup.findViewById(R.id.message_compose_popup_done).performClick();
        PhoneBluetooth.runScanService();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.dialog_info)).getText().toString().contains("Farah Khan"));
        confirm.findViewById(R.id.dialog_ok).performClick();

        ListView absentees = savedAbsentees(attendance);
        assertEquals(1, absentees.getAdapter().getCount());
        assertEquals("Farah Khan", ((Student) absentees.getAdapter().getItem(0)).getName());
        assertFalse("Bluetooth is off again", BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void principalSeesTheSchoolsAttendanceAsTaken() {
        PrincipalAttendance overview = StandIn.openShortcut(StandIn.PRINCIPAL, "Attendance");
        TextView count = overview.findViewById(R.id.principal_attendance_count);
        StandIn.waitFor("today's report", () -> count.getText().toString().equals("0/4"));
        assertEquals("Attendance not taken", rowText(overview, "5 A", R.id.no_of_absent));

        // The principal takes 5 A's attendance: Rahul is absent.
        overview.findViewById(R.id.take_attendance).performClick();
        TeacherAttendanceActivity attendance = StandIn.next(overview);
        markAbsent(attendance, "Rahul Iyer");

        attendance.findViewById(R.id.view_attendance).performClick();
        PrincipalAttendance updated = StandIn.next(attendance);
        TextView updatedCount = updated.findViewById(R.id.principal_attendance_count);
        StandIn.waitFor("the report with 5 A's attendance", () -> updatedCount.getText().toString().equals("1/4"));
        assertEquals("1/2", rowText(updated, "5 A", R.id.no_of_absent));
        assertEquals("Attendance not taken", rowText(updated, "6 A", R.id.no_of_absent));
        assertEquals("Today: ", ((TextView) updated.findViewById(R.id.principal_attendance_day)).getText().toString());

        classRow(updated, "5 A").findViewById(R.id.absentees_info_button).performClick();
        ListView classAbsentees = ShadowDialog.getLatestDialog().findViewById(R.id.message_compose_popup_listview);
        StandIn.waitFor("5 A's absentees", () -> classAbsentees.getAdapter() != null);
        assertEquals(1, classAbsentees.getAdapter().getCount());
        assertEquals("Rahul Iyer", ((Student) classAbsentees.getAdapter().getItem(0)).getName());

        // Six days ago neither student of 5 A came, and 6 A's attendance was not taken.
        updated.findViewById(R.id.date_picker_button).performClick();
        pickDate(StudentJobsTest.daysFromToday(-6));
        StandIn.waitFor("the report of six days ago", () -> updatedCount.getText().toString().equals("2/4"));
        assertEquals("2/2", rowText(updated, "5 A", R.id.no_of_absent));
        assertEquals("Attendance not taken", rowText(updated, "6 A", R.id.no_of_absent));
        assertEquals(View.GONE, updated.findViewById(R.id.principal_attendance_day).getVisibility());
    }

    @Test
    public void guardianSeesTheChildsAlertsOfTodayAndOfAnotherDay() {
        StudentAlert alerts = StandIn.openShortcut(StandIn.GUARDIAN, "Student Alert");

        RecyclerView list = alerts.findViewById(R.id.student_alert_recyclerview);
        StandIn.waitFor("Anu's alerts of today", () -> list.getAdapter() != null);
        assertEquals(View.GONE, alerts.findViewById(R.id.error_message).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View first = StaffScreens.rowShowing(list, "Anu Nair entered the campus through the main gate.");
        assertTrue(StaffScreens.shows(first, "08:02 AM"));

        // Yesterday Anu came in at ten past eight.
        alerts.findViewById(R.id.student_alert_icon).performClick();
        pickDate(StudentJobsTest.daysFromToday(-1));
        StandIn.waitFor("Anu's alerts of yesterday", () -> list.getAdapter().getItemCount() == 1);
        StaffScreens.rowShowing(list, "08:10 AM");
    }

    /**
     * Waits until the attendance screen shows that today's attendance is not taken, taps Choose
     * absentees and returns the student popup once its list is there.
     */
    static View chooseAbsentees(TeacherAttendanceActivity attendance) {
        TextView status = attendance.findViewById(R.id.no_absent_text);
        StandIn.waitFor("today's attendance, not taken", () -> status.getText().toString().equals(attendance.getString(R.string.attendance_not_taken)));
        attendance.findViewById(R.id.choose_absentees_btn).performClick();
        return waitForPopup();
    }

    /** Chooses the student as the only absentee, confirms, and returns the saved absentees as listed. */
    public static ListView markAbsent(TeacherAttendanceActivity attendance, String name) {
        View popup = chooseAbsentees(attendance);
        ListView students = popup.findViewById(R.id.message_compose_popup_listview);
        students.performItemClick(null, position(students, name), 0);
        popup.findViewById(R.id.message_compose_popup_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        return savedAbsentees(attendance);
    }

    /** The attendance screen's list of absentees once the saved attendance is loaded. */
    static ListView savedAbsentees(TeacherAttendanceActivity attendance) {
        ListView absentees = attendance.findViewById(R.id.listvew);
        StandIn.waitFor("the saved absentees", () -> absentees.getVisibility() == View.VISIBLE && absentees.getAdapter() != null);
        return absentees;
    }

    /** Picks the day in the calendar popup the screen opened and taps Done. */
    static void pickDate(Date day) {
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ParentEyeCalendarView) calendar.findViewById(R.id.calendar_view)).selectDate(day);
        calendar.findViewById(R.id.done_button).performClick();
    }

    /** The content of the student popup the attendance screen opened, once its list is there. */
    static View waitForPopup() {
        StandIn.waitFor("the class's students", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing()
                    && ((ListView) popup.getContentView().findViewById(R.id.message_compose_popup_listview)).getAdapter() != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static int position(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Student) adapter.getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("No student " + name);
    }

    static Student student(ListView list, String name) {
        return (Student) list.getAdapter().getItem(position(list, name));
    }

    /** The row of the overview's class list that shows the class. */
    static View classRow(PrincipalAttendance overview, String className) {
        return StaffScreens.rowShowing(overview.findViewById(R.id.principal_attendance_main_listview), className);
    }

    static String rowText(PrincipalAttendance overview, String className, int id) {
        return ((TextView) classRow(overview, className).findViewById(id)).getText().toString();
    }
}
