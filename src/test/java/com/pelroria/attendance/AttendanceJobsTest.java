package com.pelroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Student;
import com.pelroria.host.StandIn;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.PrincipalAttendance;
import com.pelroria.main.R;
import com.pelroria.main.StudentAlert;
import com.pelroria.main.TeacherAttendanceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The attendance jobs from the app's start against the stand-in backend: a teacher takes the class's
 * attendance (J25), the principal's overview (J26) and a guardian's student alerts (J27).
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
        EmployeeMainActivity home = StandIn.signIn(StandIn.HILLSIDE_TEACHER);
        tapShortcut(home, "Attendance");
        TeacherAttendanceActivity attendance = StandIn.next(home);
        TextView status = attendance.findViewById(R.id.no_absent_text);
        StandIn.waitFor("today's attendance of 2 B", () -> status.getText().toString().equals(attendance.getString(R.string.attendance_not_taken)));

        attendance.findViewById(R.id.choose_absentees_btn).performClick();
        View popup = waitForPopup();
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

        ListView absentees = attendance.findViewById(R.id.listvew);
        StandIn.waitFor("the saved absentees", () -> absentees.getVisibility() == View.VISIBLE && absentees.getAdapter() != null);
        assertEquals(1, absentees.getAdapter().getCount());
        assertEquals("Farah Khan", ((Student) absentees.getAdapter().getItem(0)).getName());
        assertFalse("Bluetooth is off again", BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void principalSeesTheSchoolsAttendanceAsTaken() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.PRINCIPAL);
        tapShortcut(home, "Attendance");
        PrincipalAttendance overview = StandIn.next(home);
        TextView count = overview.findViewById(R.id.principal_attendance_count);
        StandIn.waitFor("today's report", () -> count.getText().toString().equals("0/4"));
        assertEquals("Attendance not taken", rowText(overview, 0, R.id.no_of_absent));

        // The principal takes 5 A's attendance: Rahul is absent.
        overview.findViewById(R.id.take_attendance).performClick();
        TeacherAttendanceActivity attendance = StandIn.next(overview);
        TextView status = attendance.findViewById(R.id.no_absent_text);
        StandIn.waitFor("today's attendance of 5 A", () -> status.getText().toString().equals(attendance.getString(R.string.attendance_not_taken)));
        attendance.findViewById(R.id.choose_absentees_btn).performClick();
        View popup = waitForPopup();
        ListView students = popup.findViewById(R.id.message_compose_popup_listview);
        students.performItemClick(null, position(students, "Rahul Iyer"), 0);
        popup.findViewById(R.id.message_compose_popup_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ListView absentees = attendance.findViewById(R.id.listvew);
        StandIn.waitFor("the saved absentees", () -> absentees.getVisibility() == View.VISIBLE && absentees.getAdapter() != null);

        attendance.findViewById(R.id.view_attendance).performClick();
        PrincipalAttendance updated = StandIn.next(attendance);
        TextView updatedCount = updated.findViewById(R.id.principal_attendance_count);
        StandIn.waitFor("the report with 5 A's attendance", () -> updatedCount.getText().toString().equals("1/4"));
        assertEquals("1/2", rowText(updated, 0, R.id.no_of_absent));
        assertEquals("Attendance not taken", rowText(updated, 1, R.id.no_of_absent));
        assertEquals("Today: ", ((TextView) updated.findViewById(R.id.principal_attendance_day)).getText().toString());

        rowView(updated, 0).findViewById(R.id.absentees_info_button).performClick();
        ListView classAbsentees = ShadowDialog.getLatestDialog().findViewById(R.id.message_compose_popup_listview);
        StandIn.waitFor("5 A's absentees", () -> classAbsentees.getAdapter() != null);
        assertEquals(1, classAbsentees.getAdapter().getCount());
        assertEquals("Rahul Iyer", ((Student) classAbsentees.getAdapter().getItem(0)).getName());
    }

    @Test
    public void guardianSeesTheChildsAlertsOfToday() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        tapShortcut(home, "Student Alert");
        StudentAlert alerts = StandIn.next(home);

        RecyclerView list = alerts.findViewById(R.id.student_alert_recyclerview);
        StandIn.waitFor("Anu's alerts of today", () -> list.getAdapter() != null);
        assertEquals(View.GONE, alerts.findViewById(R.id.error_message).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        String first = texts(laidOut(list).getChildAt(0));
        assertTrue(first, first.contains("Anu Nair entered the campus through the main gate."));
        assertTrue(first, first.contains("08:02 AM"));
    }

    /** Taps the home tab's shortcut with the given title. */
    static void tapShortcut(Activity home, String title) {
        LinearLayout shortcuts = home.findViewById(R.id.home_shortcuts);
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            if (((Button) shortcuts.getChildAt(i)).getText().toString().equals(title)) {
                shortcuts.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No shortcut " + title);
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

    /** The row of the overview's class list as the screen shows it. */
    static View rowView(PrincipalAttendance overview, int row) {
        return laidOut(overview.findViewById(R.id.principal_attendance_main_listview)).getChildAt(row);
    }

    static String rowText(PrincipalAttendance overview, int row, int id) {
        return ((TextView) rowView(overview, row).findViewById(id)).getText().toString();
    }

    /** The view measured and laid out on a phone's screen, as drawing it does. */
    static <T extends ViewGroup> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    /** The texts the view shows, one a line. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }
}
