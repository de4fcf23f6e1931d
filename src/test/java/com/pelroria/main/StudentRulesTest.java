package com.pelroria.main;

import static com.pelroria.main.StaffScreens.tap;
import static com.pelroria.main.StudentJobsTest.cell;
import static com.pelroria.main.StudentJobsTest.openGuardianProfile;
import static com.pelroria.main.StudentJobsTest.openLeaveForm;
import static com.pelroria.main.StudentJobsTest.openTimetable;
import static com.pelroria.main.StudentJobsTest.shownSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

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

/**
 * The rules the students' jobs rest on: what the leave form refuses, the absence a guardian
 * submits from its row, who may change the results of a class, and the timetable's period panel.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentRulesTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void leaveFormRefusesNoDateAndAnEmptyRequiredRemark() {
        StudentProfileActivity profile = openGuardianProfile();
        StudentLeaveFormFragment form = openLeaveForm(profile);
        // The school requires a remark (leave_description "Mandatory"): the field shows.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.remark_layout).getVisibility());

        ((EditText) form.getView().findViewById(R.id.remark_field_for_leaveform)).setText("Fever");
        form.getView().findViewById(R.id.leave_send_btn).performClick();
        assertEquals("please select date", ShadowToast.getTextOfLatestToast());

        form.getView().findViewById(R.id.add_new_date_btn).performClick();
        form.calendar.selectDate(StudentJobsTest.daysFromToday(3));
        form.calendarPopup.findViewById(R.id.done_button).performClick();
        ((EditText) form.getView().findViewById(R.id.remark_field_for_leaveform)).setText("");
        form.getView().findViewById(R.id.leave_send_btn).performClick();
        assertEquals("please enter any description", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownSection(profile) instanceof StudentLeaveFormFragment);
        assertFalse(form.progressDialog.isShowing());
    }

    @Test
    public void anAbsenceSubmittedFromItsRowBecomesSubmittedAndAbsent() {
        StudentProfileActivity profile = openGuardianProfile();
        StudentLeaveFragment leave = (StudentLeaveFragment) shownSection(profile);
        // The latest record is the absence without leave; its row offers Submit.
        StudentLeave absence = leave.studentLeaveList.get(0);
        assertEquals(ParentEyeConstant.LEAVE_NOT_SUBMITTED, absence.getLeaveStatus());
        View row = leave.listView.getAdapter().getView(0, null, leave.listView);
        Button submit = row.findViewById(R.id.student_leave_item_submit_button);
        assertEquals(View.VISIBLE, submit.getVisibility());

        tap(submit);
        StudentLeaveFormFragment form = (StudentLeaveFormFragment) shownSection(profile);
        Spinner reasons = form.getView().findViewById(R.id.leave_reason_spinner);
        StandIn.waitFor("the reasons", () -> reasons.getAdapter() != null);
        assertEquals(absence.getDate(), ((TextView) form.getView().findViewById(R.id.date_leave_edit_text)).getText().toString());
        ((EditText) form.getView().findViewById(R.id.remark_field_for_leaveform)).setText("Fever");
        form.getView().findViewById(R.id.leave_send_btn).performClick();

        StandIn.waitFor("the list again", () -> shownSection(profile) instanceof StudentLeaveFragment
                && ((StudentLeaveFragment) shownSection(profile)).studentLeaveList != null);
        StudentLeaveFragment updated = (StudentLeaveFragment) shownSection(profile);
        assertEquals("Leave applied for 1 day", ShadowToast.getTextOfLatestToast());
        assertEquals(3, updated.studentLeaveList.size());
        assertEquals(absence.getDate(), updated.studentLeaveList.get(0).getDate());
        assertEquals("Submitted and Absent", updated.studentLeaveList.get(0).getLeaveStatus());
        assertEquals("Medical", updated.studentLeaveList.get(0).getReason());
    }

    @Test
    public void resultsPromotedByTheAdminCanNoLongerBeChosen() {
        StudentPromotionActivity promotion = StandIn.openShortcut(StandIn.HILLSIDE_TEACHER, "Student Promotion");
        ListView results = promotion.findViewById(R.id.listvew);
        StandIn.waitFor("the results of 2 B", () -> results.getAdapter() != null && results.getAdapter().getCount() == 3);

        assertEquals(View.GONE, promotion.findViewById(R.id.choose_absentees_btn).getVisibility());
        assertEquals(promotion.getString(R.string.alert_for_teacher_without_choose_studnt_btn),
                ((TextView) promotion.findViewById(R.id.absent_students_labels)).getText().toString());
    }

    @Test
    public void closingTheStudentChooserUnchangedPublishesNothing() {
        StudentJobsTest.openPromotionChooser();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        popup.getContentView().findViewById(R.id.message_compose_popup_done).performClick();

        // No confirmation to publish follows.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertFalse(popup.isShowing());
    }

    @Test
    public void teacherTapsAPeriodForItsDayAndBackRestoresTheWeek() {
        TimeTableFragment fragment = openTimetable(StandIn.TEACHER);
        TimetableActivity timetable = (TimetableActivity) fragment.getActivity();

        // Tuesday's first period: 6 A Maths.
        View period = ((android.view.ViewGroup) ((android.view.ViewGroup) fragment.timeTable.getChildAt(2)).getChildAt(0)).getChildAt(0);
        assertEquals("6 A Maths", ((TextView) period).getText().toString());
        period.performClick();
        StandIn.waitFor("the period's class", () -> fragment.totalNoOfStudents.getText().toString().equals("2"));
        assertEquals(2, fragment.timeTable.getChildCount());   // the numbers and Tuesday
        assertEquals("6 A Maths", cell(fragment.timeTable, 1, 0));
        assertEquals(View.VISIBLE, fragment.noActivities.getVisibility());

        timetable.onBackPressed();
        assertEquals(6, fragment.timeTable.getChildCount());
        assertFalse(timetable.isFinishing());
        timetable.onBackPressed();
        assertTrue(timetable.isFinishing());
    }

    @Test
    public void examTabListsTheExamsOfTheChildsClass() {
        StudentProfileActivity profile = openGuardianProfile();
        tap(profile.findViewById(R.id.student_profile_timetable_tab));
        TimeTableFragment fragment = (TimeTableFragment) shownSection(profile);

        fragment.timeTablesecondbtn.performClick();
        StandIn.waitFor("the exams", () -> fragment.examList != null);
        assertEquals(2, fragment.examList.size());
        assertEquals("Mid-term: Mathematics", fragment.examList.get(0).getName());
        assertEquals(3, fragment.examTimeTableRecyclerView.getAdapter().getItemCount());
    }
}
