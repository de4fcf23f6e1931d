package com.pelroria.main;

import static com.pelroria.main.NoticeJobsTest.day;
import static com.pelroria.main.NoticeJobsTest.idle;
import static com.pelroria.main.NoticeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Homework;
import com.pelroria.host.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Homework written for a class (ComposeHomeworkActivity) and read in the homework tab
 * of its staff and of the guardians of its students (HomeworkFragment, HomeworkDetailsActivity),
 * against the stand-in's homework (stubs/server/routes/homework.py).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Taps the homework tab of a home and waits for the list. */
    private static HomeworkFragment openHomeworkTab(ParentEyeMainActivity home) {
        return NoticeJobsTest.openTab(home, R.id.homework_menu_parent, R.id.diary_list, "the homework list");
    }

    private static ListView list(HomeworkFragment tab) {
        return tab.getView().findViewById(R.id.diary_list);
    }

    /** The homework of the list, in order, without the dividers. */
    private static ArrayList<Homework> homework(HomeworkFragment tab) {
        return NoticeJobsTest.items(list(tab), Homework::isDivider);
    }

    /** The row of the list that shows the homework with this title. */
    private static View row(HomeworkFragment tab, String title) {
        int position = NoticeJobsTest.positionOf(list(tab), Homework::isDivider, (Homework homework) -> title.equals(homework.getTitle()));
        return NoticeJobsTest.row(list(tab), position, "homework " + title);
    }

    /** Taps the tab's compose button and returns the screen the app opens once it shows the subjects. */
    private static ComposeHomeworkActivity openCompose(EmployeeMainActivity home, HomeworkFragment tab) {
        tab.getView().findViewById(R.id.diary_compose).performClick();
        ComposeHomeworkActivity compose = StandIn.next(home);
        Spinner subjects = compose.findViewById(R.id.compose_homework_subject);
        StandIn.waitFor("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 0);
        return compose;
    }

    @Test
    public void teacherWritesHomeworkForAClassWithADueDate() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        ComposeHomeworkActivity compose = openCompose(home, openHomeworkTab(home));

        // The class chosen in the strip, and the subject the teacher teaches there.
        assertEquals("To: 5 A", text(compose.getWindow().getDecorView(), R.id.compose_homework_class));
        Spinner subjects = compose.findViewById(R.id.compose_homework_subject);
        assertEquals(1, subjects.getAdapter().getCount());
        assertEquals("Mathematics", subjects.getSelectedItem().toString());
        ((EditText) compose.findViewById(R.id.compose_homework_title)).setText("Decimals");
        ((EditText) compose.findViewById(R.id.compose_homework_description)).setText("Exercise 5.1, all sums.");
        ((EditText) compose.findViewById(R.id.compose_homework_reference)).setText("Mathematics textbook, chapter 5");

        compose.findViewById(R.id.compose_homework_pick_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 3);
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(day(3, "dd-MMM-yy"), text(compose.getWindow().getDecorView(), R.id.compose_homework_submission_date));

        compose.findViewById(R.id.compose_homework_send).performClick();
        StandIn.waitFor("the homework to be sent", compose::isFinishing);

        // Back in the homework tab, the class's list shows it first, written today.
        HomeworkFragment again = openHomeworkTab(home);
        Homework written = homework(again).get(0);
        assertEquals("Decimals", written.getTitle());
        assertEquals("Mathematics", written.getSubject());
        assertEquals("Ravi Kumar", written.getFrom());
        assertEquals("Mathematics textbook, chapter 5", written.getReference());
        assertEquals(day(0, "dd-MMM-yy"), written.getCreatedOn());
        assertEquals(day(3, "dd-MMM-yy"), written.getSubmissionDate());

        // The guardian of Anu (5 A) has it first in the homework tab, unread.
        NoticeJobsTest.signOut(home);
        HomeworkFragment guardianTab = openHomeworkTab(StandIn.signIn(StandIn.GUARDIAN));
        assertEquals("Decimals", homework(guardianTab).get(0).getTitle());
        assertEquals("Unread", homework(guardianTab).get(0).getStatus());
    }

    @Test
    public void guardianReadsTheChildsHomeworkWhichIsThenMarkedRead() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        TextView unread = home.findViewById(R.id.unread_dailycare_count_circle);
        StandIn.waitFor("the unread homework", () -> "1".equals(unread.getText().toString()));
        HomeworkFragment tab = openHomeworkTab(home);

        // The homework of Anu's class, newest first; a guardian writes none.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.diary_compose).getVisibility());
        ArrayList<Homework> items = homework(tab);
        assertEquals(2, items.size());
        assertEquals("Fractions worksheet", items.get(0).getTitle());
        assertEquals("Unread", items.get(0).getStatus());
        assertEquals("My favourite festival", items.get(1).getTitle());
        assertEquals("Read", items.get(1).getStatus());
        View row = row(tab, "Fractions worksheet");
        assertEquals(View.GONE, row.findViewById(R.id.hw_dlt_layout).getVisibility());

        row.performClick();
        HomeworkDetailsActivity details = StandIn.next(home);
        View screen = details.getWindow().getDecorView();
        assertEquals("Fractions worksheet", text(screen, R.id.homework_details_title));
        assertEquals("Solve the ten sums of the worksheet on adding fractions.", text(screen, R.id.homework_description));
        assertEquals("Mathematics textbook, chapter 4", text(screen, R.id.homework_reference));
        assertEquals("Mathematics", text(screen, R.id.homework_subject));
        assertEquals("Ravi Kumar", text(screen, R.id.homework_subject_teacher));
        assertEquals(day(2, "dd-MMM-yy"), text(screen, R.id.homework_submission_date));
        assertEquals(View.GONE, screen.findViewById(R.id.homework_to_class_students).getVisibility());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.added_attachments_homework)).getAdapter().getItemCount());

        // Opening it marked it read for Anu.
        home.updateUnreadCount();
        StandIn.waitFor("no unread homework", () -> "0".equals(unread.getText().toString()));
    }

    @Test
    public void theWriterDeletesHomeworkAndOtherTeachersCannot() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.ENGLISH_TEACHER);
        HomeworkFragment tab = openHomeworkTab(home);
        // Priya's essay and Ravi's worksheet in 5 A: only her own can be deleted.
        assertEquals(View.GONE, row(tab, "Fractions worksheet").findViewById(R.id.hw_dlt_layout).getVisibility());
        View essay = row(tab, "My favourite festival");
        assertEquals(View.VISIBLE, essay.findViewById(R.id.hw_dlt_layout).getVisibility());

        essay.findViewById(R.id.homwrk_dlt_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        StandIn.waitFor("the deleted homework", () -> homework(tab).get(1).isDeleted());
        assertEquals("The homework was deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("*This Homework is deleted by the sender*", text(row(tab, "My favourite festival"), R.id.content_name));
        assertFalse(homework(tab).get(0).isDeleted());
    }

    @Test
    public void aGuardianSeesTheHomeworkOfTheSelectedChildsClass() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        HomeworkFragment tab = openHomeworkTab(home);
        assertEquals("Fractions worksheet", homework(tab).get(0).getTitle());

        // Arun is in 2 B at the other school.
        Spinner children = (Spinner) MenuItemCompat.getActionView(GuardianMainActivity.actionBarMenu.findItem(R.id.switch_student_spinner_menu));
        children.setSelection(1);
        idle();
        HomeworkFragment arunsTab = (HomeworkFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StandIn.waitFor("Arun's homework", () -> list(arunsTab).getAdapter() != null);
        ArrayList<Homework> items = homework(arunsTab);
        assertEquals(1, items.size());
        assertEquals("Picture words", items.get(0).getTitle());
        assertEquals("Lata Pillai", items.get(0).getFrom());
    }

    @Test
    public void homeworkIsViewOnlyForAManager() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.MANAGER);
        HomeworkFragment tab = openHomeworkTab(home);

        assertEquals(View.GONE, tab.getView().findViewById(R.id.diary_compose).getVisibility());
        assertEquals("Fractions worksheet", homework(tab).get(0).getTitle());
        assertEquals(View.GONE, row(tab, "Fractions worksheet").findViewById(R.id.hw_dlt_layout).getVisibility());
    }

    @Test
    public void homeworkWithoutTitleOrDescriptionIsNotSent() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        ComposeHomeworkActivity compose = openCompose(home, openHomeworkTab(home));
        EditText title = compose.findViewById(R.id.compose_homework_title);
        EditText description = compose.findViewById(R.id.compose_homework_description);
        View send = compose.findViewById(R.id.compose_homework_send);

        send.performClick();
        assertEquals("Homework title can not be blank", String.valueOf(title.getError()));

        title.setText("Decimals");
        send.performClick();
        assertEquals("Homework description can not be blank", String.valueOf(description.getError()));
        idle();
        assertFalse(compose.isFinishing());
        assertTrue(send.isEnabled());
    }
}
