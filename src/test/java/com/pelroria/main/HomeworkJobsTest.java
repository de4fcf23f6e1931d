package com.pelroria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Homework;
import com.pelroria.host.StandIn;
import com.pelroria.util.adapters.HomeworkAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * J17 and J18: homework written for a class (ComposeHomeworkActivity) and read in the homework tab
 * of its staff and of the guardians of its students (HomeworkFragment, HomeworkDetailsActivity),
 * against the stand-in's homework (stubs/server/routes/homework.py).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the homework tab of a home and waits for the list. */
    private static HomeworkFragment openHomeworkTab(ParentEyeMainActivity home) {
        home.findViewById(R.id.homework_menu_parent).performClick();
        idle();
        HomeworkFragment tab = (HomeworkFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = tab.getView().findViewById(R.id.diary_list);
        StandIn.waitFor("the homework list", () -> list.getAdapter() != null);
        return tab;
    }

    private static ListView list(HomeworkFragment tab) {
        return tab.getView().findViewById(R.id.diary_list);
    }

    /** The homework of the list, in order, without the dividers. */
    private static ArrayList<Homework> homework(HomeworkFragment tab) {
        ArrayList<Homework> items = new ArrayList<>();
        for (Homework homework : ((HomeworkAdapter) list(tab).getAdapter()).homeworkList) {
            if (!homework.isDivider()) {
                items.add(homework);
            }
        }
        return items;
    }

    private static int positionOf(HomeworkFragment tab, String title) {
        ArrayList<Homework> all = ((HomeworkAdapter) list(tab).getAdapter()).homeworkList;
        for (int i = 0; i < all.size(); i++) {
            if (!all.get(i).isDivider() && title.equals(all.get(i).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no homework " + title);
    }

    /** The row of the list that shows the homework with this title. */
    private static View row(HomeworkFragment tab, String title) {
        int position = positionOf(tab, title);
        return list(tab).getAdapter().getView(position, null, list(tab));
    }

    private static String day(int fromToday, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherWritesHomeworkForAClassWithADueDate() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        HomeworkFragment tab = openHomeworkTab(home);
        tab.getView().findViewById(R.id.diary_compose).performClick();
        ComposeHomeworkActivity compose = StandIn.next(home);

        // The class chosen in the strip, and the subject the teacher teaches there.
        assertEquals("To: 5 A", text(compose.getWindow().getDecorView(), R.id.compose_homework_class));
        Spinner subjects = compose.findViewById(R.id.compose_homework_subject);
        StandIn.waitFor("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 0);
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
        HomeworkFragment tab = openHomeworkTab(home);
        tab.getView().findViewById(R.id.diary_compose).performClick();
        ComposeHomeworkActivity compose = StandIn.next(home);
        Spinner subjects = compose.findViewById(R.id.compose_homework_subject);
        StandIn.waitFor("the subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 0);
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
