package com.pelroria.main;

import static com.pelroria.main.StaffScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelroria.attendance.AttendanceJobsTest;
import com.pelroria.entity.Student;
import com.pelroria.entity.StudentLeave;
import com.pelroria.host.StandIn;
import com.pelroria.util.ParentEyeConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/**
 * The students' jobs as their users do them: signed in against the stand-in backend,
 * from the home's shortcut to the screen and its sections.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    static Fragment shownSection(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.student_leave_fragment_layout);
    }

    /** Taps the guardian's Add leave and returns the leave form once its reasons are there. */
    static StudentLeaveFormFragment openLeaveForm(StudentProfileActivity profile) {
        tap(profile.findViewById(R.id.student_add_new_leave));
        StudentLeaveFormFragment form = (StudentLeaveFormFragment) profile.getSupportFragmentManager()
                .findFragmentByTag(ParentEyeConstant.LEAVE_FORM_FRAGMENT);
        Spinner reasons = form.getView().findViewById(R.id.leave_reason_spinner);
        StandIn.waitFor("the reasons", () -> reasons.getAdapter() != null);
        return form;
    }

    /** The guardian's profile of the first child (Anu), opened from the home, its leave list loaded. */
    static StudentProfileActivity openGuardianProfile() {
        StudentProfileActivity profile = StandIn.openShortcut(StandIn.GUARDIAN, "Student Profile");
        StandIn.waitFor("the leave list", () -> shownSection(profile) instanceof StudentLeaveFragment
                && ((StudentLeaveFragment) shownSection(profile)).studentLeaveList != null);
        return profile;
    }

    /** The timetable the user opens from the home, once it shows its week. */
    static TimeTableFragment openTimetable(StandIn.Account account) {
        TimetableActivity timetable = StandIn.openShortcut(account, "Timetable");
        TimeTableFragment fragment = (TimeTableFragment) timetable.getSupportFragmentManager().findFragmentByTag("TimeTable");
        StandIn.waitFor("the week", () -> fragment.timeTable.getChildCount() == 6);
        StandIn.waitForAnswers();   // the screen loads the week twice
        return fragment;
    }

    /**
     * The promotion of 5 A, which has no results yet, opened by its class teacher, who has tapped
     * Choose students: the chooser shows the class's students.
     */
    static StudentPromotionActivity openPromotionChooser() {
        StudentPromotionActivity promotion = StandIn.openShortcut(StandIn.TEACHER, "Student Promotion");
        Button choose = promotion.findViewById(R.id.choose_absentees_btn);
        StandIn.waitFor("the class without results", () -> choose.getVisibility() == View.VISIBLE);
        choose.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView students = popup.getContentView().findViewById(R.id.message_compose_popup_listview);
        StandIn.waitFor("the students of 5 A", () -> students.getAdapter() != null && students.getAdapter().getCount() == 2);
        return promotion;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of a period cell of a timetable grid (row 0 numbers the periods). */
    static String cell(TableLayout grid, int row, int period) {
        LinearLayout cell = (LinearLayout) ((TableRow) grid.getChildAt(row)).getChildAt(period);
        return ((TextView) cell.getChildAt(0)).getText().toString();
    }

    /** The day so many days from today (before it when negative), at noon. */
    public static Date daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    @Test
    public void guardianOpensTheChildsProfileWithEachSection() {
        StudentProfileActivity profile = openGuardianProfile();

        assertEquals("Anu Nair", text(profile.getWindow().getDecorView(), R.id.student_profile_name));
        assertEquals("Class: 5 A", text(profile.getWindow().getDecorView(), R.id.student_profile_class));
        StudentLeaveFragment leave = (StudentLeaveFragment) shownSection(profile);
        assertEquals(3, leave.listView.getAdapter().getCount());
        assertEquals(View.GONE, profile.findViewById(R.id.student_profile_fee_due_tab).getVisibility());

        tap(profile.findViewById(R.id.student_profile_timetable_tab));
        assertTrue(shownSection(profile) instanceof TimeTableFragment);
        tap(profile.findViewById(R.id.student_profile_result_tab));
        assertTrue(shownSection(profile) instanceof StudentResultProgressCardFragment);
        tap(profile.findViewById(R.id.student_profile_achievement_tab));
        assertTrue(shownSection(profile) instanceof StudentAchievementFragment);
        tap(profile.findViewById(R.id.student_profile_arvl_pick_tab));
        assertTrue(shownSection(profile) instanceof StudentArvlPickFragment);
        tap(profile.findViewById(R.id.student_profile_leave_tab));
        assertTrue(shownSection(profile) instanceof StudentLeaveFragment);
    }

    @Test
    public void employeeOpensTheProfileOfAStudentOfTheClass() {
        StudentProfileEmployeActivity students = StandIn.openShortcut(StandIn.TEACHER, "Students");
        ListView list = students.findViewById(R.id.student_profile_list_view);
        StandIn.waitFor("the students of 5 A", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Total Strength:2", text(students.getWindow().getDecorView(), R.id.student_profile_class_strength));

        list.performItemClick(null, 0, 0);
        StudentProfileActivity profile = StandIn.next(students);

        Student student = (Student) profile.getIntent().getSerializableExtra("studentFromSpinner");
        assertEquals(1001, student.getId());
        View header = profile.getWindow().getDecorView();
        assertEquals("Anu Nair", text(header, R.id.student_profile_name));
        assertEquals("Guardian: Meera Nair", text(header, R.id.student_profile_parents));
        assertEquals("Contact: 9000000001", text(header, R.id.student_profile_contact));
        StudentLeaveFragment leave = (StudentLeaveFragment) shownSection(profile);
        assertEquals(3, leave.listView.getAdapter().getCount());
        assertEquals(View.GONE, leave.getView().findViewById(R.id.student_add_new_leave).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.student_profile_timetable_tab).getVisibility());
    }

    @Test
    public void aSearchNarrowedFromAMobileNumberToANameShowsTheUsualSubtitle() {
        StudentProfileEmployeActivity students = StandIn.openShortcut(StandIn.TEACHER, "Students");
        ListView list = students.findViewById(R.id.student_profile_list_view);
        StandIn.waitFor("the students of 5 A", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        EditText search = students.findViewById(R.id.search_student_from_profile_list);
        search.setText("9");
        StandIn.waitFor("the mobile number match", () -> ((Student) list.getAdapter().getItem(0)).isShowMobileNumberAsSub());
        search.setText("anu");
        StandIn.waitFor("Anu alone", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertNotEquals(students.getString(R.string.mobile_number), text(row, R.id.reason_text));
    }

    @Test
    public void guardianAppliesForLeaveAndSeesItInTheList() {
        StudentProfileActivity profile = openGuardianProfile();
        StudentLeaveFragment leave = (StudentLeaveFragment) shownSection(profile);
        assertEquals("2", leave.totalAbsentDays.getText().toString());

        StudentLeaveFormFragment form = openLeaveForm(profile);
        Spinner reasons = form.getView().findViewById(R.id.leave_reason_spinner);
        assertEquals(4, reasons.getAdapter().getCount());
        reasons.setSelection(1);
        form.getView().findViewById(R.id.add_new_date_btn).performClick();
        form.calendar.selectDate(daysFromToday(1));
        form.calendar.selectDate(daysFromToday(2));
        form.calendarPopup.findViewById(R.id.done_button).performClick();
        ((EditText) form.getView().findViewById(R.id.remark_field_for_leaveform)).setText("Cousin's wedding");
        form.getView().findViewById(R.id.leave_send_btn).performClick();

        StandIn.waitFor("the leave list with the request", () -> shownSection(profile) instanceof StudentLeaveFragment
                && ((StudentLeaveFragment) shownSection(profile)).studentLeaveList != null
                && ((StudentLeaveFragment) shownSection(profile)).studentLeaveList.size() == 5);
        assertEquals("Leave applied for 2 days", ShadowToast.getTextOfLatestToast());
        StudentLeave applied = ((StudentLeaveFragment) shownSection(profile)).studentLeaveList.get(0);
        assertEquals("Personal", applied.getReason());
        assertEquals("Submitted", applied.getLeaveStatus());
        assertEquals("Cousin's wedding", applied.getDescription());
    }

    @Test
    public void teacherMarksAStudentOnLeaveAbsentAndTheProfileShowsTheLeaveTaken() {
        TeacherAttendanceActivity attendance = StandIn.openShortcut(StandIn.TEACHER, "Attendance");
        // Rahul's leave for today was submitted; it alone makes him no absentee.
        ListView absentees = AttendanceJobsTest.markAbsent(attendance, "Rahul Iyer");

        absentees.performItemClick(null, 0, 0);
        StudentProfileActivity profile = StandIn.next(attendance);
        StudentLeaveFragment leave = (StudentLeaveFragment) shownSection(profile);
        assertEquals("Rahul Iyer", text(profile.getWindow().getDecorView(), R.id.student_profile_name));
        assertEquals("Submitted and Absent", leave.studentLeaveList.get(0).getLeaveStatus());
        assertEquals("Medical", leave.studentLeaveList.get(0).getReason());
        assertEquals("2", leave.totalAbsentDays.getText().toString());
    }

    @Test
    public void teacherPublishesTheResultsOfTheClass() {
        StudentPromotionActivity promotion = openPromotionChooser();
        assertEquals("Promotion - 5 A", promotion.getSupportActionBar().getTitle());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView students = popup.getContentView().findViewById(R.id.message_compose_popup_listview);
        students.performItemClick(null, 0, 0);   // Anu: passed
        students.performItemClick(null, 1, 1);   // Rahul: passed
        students.performItemClick(null, 1, 1);   // then failed
        popup.getContentView().findViewById(R.id.message_compose_popup_done).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok).performClick();

        ListView results = promotion.findViewById(R.id.listvew);
        StandIn.waitFor("the published results", () -> results.getVisibility() == View.VISIBLE
                && results.getAdapter() != null && results.getAdapter().getCount() == 2);
        Student failed = (Student) results.getAdapter().getItem(0);
        Student passed = (Student) results.getAdapter().getItem(1);
        assertEquals("Rahul Iyer", failed.getName());
        assertTrue(failed.isFailed);
        assertEquals("Anu Nair", passed.getName());
        assertTrue(passed.isPassed);
    }

    @Test
    public void guardianSeesTheWeekOfTheChildsClass() {
        TimeTableFragment fragment = openTimetable(StandIn.GUARDIAN);

        assertEquals("Ravi Kumar", fragment.teacherName.getText().toString());
        assertEquals("Maths\n(Ravi Kumar)", cell(fragment.timeTable, 1, 0));
        assertEquals("Eng\n(Priya Raman)", cell(fragment.timeTable, 1, 1));
        assertEquals("\n()", cell(fragment.timeTable, 1, 3));
    }

    @Test
    public void teacherSeesTheOwnWeekAndAClassWeek() {
        TimeTableFragment fragment = openTimetable(StandIn.TEACHER);

        assertEquals("5 A Maths", cell(fragment.timeTable, 1, 0));
        assertEquals("6 A Maths", cell(fragment.timeTable, 1, 1));
        assertEquals("Free", cell(fragment.timeTable, 1, 3));

        fragment.timeTablesecondbtn.performClick();
        StandIn.waitFor("the week of 5 A", () -> fragment.isClassTimetable && fragment.timeTable.getChildCount() == 6
                && cell(fragment.timeTable, 1, 1).equals("Eng\n(Priya Raman)"));
    }

    @Test
    public void guardianSeesTheArrivalAndPickUpRecords() {
        StudentProfileActivity profile = openGuardianProfile();

        tap(profile.findViewById(R.id.student_profile_arvl_pick_tab));
        StudentArvlPickFragment records = (StudentArvlPickFragment) shownSection(profile);
        StandIn.waitFor("the records", () -> records.studentArvlPickList != null);

        assertEquals("4", records.totalRecords.getText().toString());
        assertEquals(4, records.listView.getAdapter().getCount());
        assertNotNull(records.studentArvlPickList.get(0).getTime());
        assertEquals("Arrived", records.studentArvlPickList.get(0).getStatus());
    }
}
