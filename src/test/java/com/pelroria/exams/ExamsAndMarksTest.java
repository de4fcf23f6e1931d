package com.pelroria.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.pelroria.host.StandIn;
import com.pelroria.main.ClassTestListing;
import com.pelroria.main.CorporateManagerMainActivity;
import com.pelroria.main.EmployeeDiaryFragment;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.MainActivity;
import com.pelroria.main.MarkEntryActivity;
import com.pelroria.main.OnlineTestWebView;
import com.pelroria.main.ProgressCardActivity;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeDataProvider;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Class tests, class test mark entry and exam mark entry, from the homes of a
 * teacher and a guardian signed in against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamsAndMarksTest {

    /**
     * Spinners report a choice when they are next laid out, as on a device (Robolectric's default
     * reports it at once, to the listener set before the new choices were).
     */
    static final class RealSpinnerSelection extends ExternalResource {
        @Override
        protected void before() {
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        }

        @Override
        protected void after() {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Rule
    public final RealSpinnerSelection spinners = new RealSpinnerSelection();

    @Before
    public void setUp() throws ReflectiveOperationException {
        StandIn.reset();
        // A snackbar an earlier test left on screen never times out (its timer went with that
        // test's looper) and would hold back this test's first one (see waitForSnackbar).
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Taps the home tab's shortcut with the given title. */
    public static void tapShortcut(Activity home, String title) {
        StandIn.tapShortcut(home, title);
    }

    /**
     * Opens the screen the activity started, as StandIn.next does, holding the backend's answers
     * until the screen is shown with its action bar menu: on a device the first frame comes long
     * before an answer, while the stand-in on this machine can answer before Robolectric shows the
     * screen (mark entry reads the menu's Save/Submit item in its first answer).
     */
    public static <T extends Activity> T nextShown(Activity from) {
        RequestQueue queue;
        try {
            Field field = ParentEyeDataProvider.class.getDeclaredField("queue");
            field.setAccessible(true);
            queue = (RequestQueue) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        queue.stop();
        try {
            return StandIn.next(from);
        } finally {
            queue.start();
        }
    }

    /**
     * Opens mark entry from the teacher's home and waits until it shows its first choice: 5 A,
     * Term 1, Mathematics, whose exam is not added yet.
     */
    static MarkEntryActivity openMarkEntry(EmployeeMainActivity home) {
        tapShortcut(home, "Mark Entry");
        MarkEntryActivity entry = nextShown(home);
        Button confirm = entry.findViewById(R.id.confirm_switching_exams);
        waitFor("Mathematics of Term 1, not added yet", () -> "Add Exam".equals(confirm.getText().toString()));
        return entry;
    }

    /** Lays the list out (so that every row is bound) and gives its rows. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static int rowCount(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapFabButton(Activity activity, String title) {
        tapFabButton((FloatingActionsMenu) activity.findViewById(R.id.fab), title);
    }

    /** Taps the button of a floating menu with the given title. */
    static void tapFabButton(FloatingActionsMenu fab, String title) {
        for (int i = 0; i < fab.getChildCount(); i++) {
            View child = fab.getChildAt(i);
            if (child instanceof FloatingActionButton && title.equals(((FloatingActionButton) child).getTitle())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("No button " + title);
    }

    /** The last dialog shown that holds the given view (a progress dialog may show over it). */
    public static Dialog dialogWith(int viewId) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("No dialog shows the view " + viewId);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits as StandIn.waitFor does, letting the screens lay themselves out (and spinners report
     * their choice) meanwhile. The frame that follows an answer is run before waiting on, as on a
     * device the next frame comes before the backend's next answer.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        StandIn.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            return condition.getAsBoolean();
        });
    }

    /** A frame: no less than the time Robolectric leaves between frames. */
    static final Duration FRAME = Duration.ofMillis(20);

    /** Types into a field as a user does: it takes the focus first. */
    public static void type(View parent, int id, String text) {
        EditText field = parent.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Picks an entry of the popup menu shown last. */
    static void pickFromPopup(String title) {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = StandIn.find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No entry " + title);
    }

    /** The button with the given text anywhere on the screen (the action bar's included), or null. */
    static Button button(Activity activity, String text) {
        return findButton(activity.getWindow().getDecorView(), text);
    }

    static Button findButton(View view, String text) {
        return (Button) StandIn.find(view, v -> v instanceof Button && ((Button) v).getText().toString().equals(text) && v.isShown());
    }

    /** Whether the screen shows a snackbar with the message. */
    static boolean snackbarShows(Activity activity, String message) {
        return snackbarShows(activity.getWindow().getDecorView(), message);
    }

    /**
     * Waits until the screen shows a snackbar with the message, then until it has gone, as a user
     * reads one message before going on: the snackbar manager holds a snackbar asked for while
     * another is on screen only weakly, and a collection meanwhile drops it.
     */
    static void waitForSnackbar(Activity activity, String message) {
        waitFor(message, () -> snackbarShows(activity, message));
        waitFor(message + " gone", () -> !snackbarShows(activity, message));
    }

    /** An earlier snackbar may still be on its way out while the new one comes in. */
    static boolean snackbarShows(View view, String message) {
        return StandIn.find(view, v -> v.getId() == R.id.snackbar_text && ((TextView) v).getText().toString().equals(message)) != null;
    }

    /** Taps the entry of the home's drawer with the given title. */
    static void tapDrawerEntry(Activity home, String title) {
        ListView drawer = home.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View entry = drawer.getAdapter().getView(i, null, drawer);
            if (findText(entry, title)) {
                drawer.performItemClick(entry, i, drawer.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No drawer entry " + title);
    }

    static boolean findText(View view, String text) {
        return StandIn.find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)) != null;
    }

    @Test
    public void teacherListsCreatesAndDeletesClassTestsOfAClass() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        tapShortcut(home, "Class Tests");
        ClassTestListing listing = StandIn.next(home);
        RecyclerView list = listing.findViewById(R.id.class_test_listing);
        StandIn.waitFor("the class tests of 5 A", () -> rowCount(list) == 2);
        View english = row(list, 0);
        assertEquals("English Class Test", text(english, R.id.class_test_list_item_name));
        assertEquals("Priya Raman", text(english, R.id.class_test_added_by_name));
        // Only the tests the teacher added can be deleted.
        assertEquals(View.GONE, english.findViewById(R.id.classTest_dlt_layout).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.classTest_dlt_layout).getVisibility());

        tapFabButton(listing, "Class Test");
        Dialog form = dialogWith(R.id.save_class_test);
        EditText title = form.findViewById(R.id.subject_auto_suggession_class_test);
        EditText maxMark = form.findViewById(R.id.class_test_max_mark);
        TextView topics = form.findViewById(R.id.class_test_topics);
        Button save = form.findViewById(R.id.save_class_test);
        // An empty title, then an empty max mark, is refused before anything is sent.
        save.performClick();
        assertNotNull(title.getError());
        title.setText("Algebra quiz");
        save.performClick();
        assertNotNull(maxMark.getError());
        maxMark.setText("25");
        form.findViewById(R.id.add_new_date_btn).performClick();
        Dialog calendar = dialogWith(R.id.done_button);
        calendar.findViewById(R.id.done_button).performClick();
        topics.setText("Linear equations");
        save.performClick();

        StandIn.waitFor("the new class test in the list", () -> rowCount(list) == 3);
        assertTrue(!form.isShowing());
        View created = row(list, 0);
        assertEquals("Algebra quiz", text(created, R.id.class_test_list_item_name));
        assertEquals("Topic :Linear equations", text(created, R.id.class_test_list_item_title));
        assertEquals("Today", text(created, R.id.class_test_list_item_status));

        created.findViewById(R.id.classTest_dlt_btn).performClick();
        dialogWith(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
        StandIn.waitFor("the class test deleted", () -> rowCount(list) == 2);
        assertEquals("Class test deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherSavesAnOnlineTestMadeInTheWebViewAndItsLinkOpensThere() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        tapShortcut(home, "Class Tests");
        ClassTestListing listing = StandIn.next(home);
        tapFabButton(listing, "Google Form");
        OnlineTestWebView forms = StandIn.next(listing);
        WebView page = forms.findViewById(R.id.online_test_web_view);
        assertEquals("https://docs.google.com/forms/", shadowOf(page).getLastLoadedUrl());

        forms.findViewById(R.id.online_test_create_button).performClick();
        Dialog form = dialogWith(R.id.select_classes);
        type(form.getWindow().getDecorView(), R.id.subject_auto_suggession_class_test, "Weekly quiz");
        type(form.getWindow().getDecorView(), R.id.class_test_max_mark, "10");
        form.findViewById(R.id.add_new_date_btn).performClick();
        dialogWith(R.id.done_button).findViewById(R.id.done_button).performClick();
        type(form.getWindow().getDecorView(), R.id.class_test_topics, "https://docs.google.com/forms/d/weekly-quiz");
        form.findViewById(R.id.select_classes).performClick();
        View classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        classes.findViewById(R.id.message_compose_popup_selectall).performClick();
        classes.findViewById(R.id.message_compose_popup_done).performClick();
        idle();
        // The listing opens once the backend answers; what was started before is no longer of interest.
        while (shadowOf(forms).getNextStartedActivity() != null) {
        }
        form.findViewById(R.id.save_class_test).performClick();

        ClassTestListing saved = StandIn.next(forms);
        RecyclerView list = saved.findViewById(R.id.class_test_listing);
        waitFor("the online test in the list", () -> rowCount(list) == 3);
        View online = row(list, 0);
        assertEquals("Weekly quiz", text(online, R.id.class_test_list_item_name));
        TextView link = online.findViewById(R.id.class_test_list_item_title);
        assertEquals("Click here to open the link", link.getText().toString().trim());
        Spanned linkText = (Spanned) link.getText();
        linkText.getSpans(0, linkText.length(), ClickableSpan.class)[0].onClick(link);
        OnlineTestWebView test = StandIn.next(saved);
        assertEquals("https://docs.google.com/forms/d/weekly-quiz",
                shadowOf((WebView) test.findViewById(R.id.online_test_web_view)).getLastLoadedUrl());
    }

    @Test
    public void guardianSeesTheChildsClassTestsWithTheMarksObtained() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        tapShortcut(home, "Results");
        dialogWith(R.id.class_test_btn).findViewById(R.id.class_test_btn).performClick();
        ClassTestListing listing = StandIn.next(home);
        RecyclerView list = listing.findViewById(R.id.class_test_listing);
        waitFor("Anu's class tests", () -> rowCount(list) == 2);
        assertEquals(View.GONE, listing.findViewById(R.id.fab).getVisibility());
        assertEquals("No Mark entered ", text(row(list, 0), R.id.student_mark_for_class_test));
        assertEquals("Mark obtained: 17/20", text(row(list, 1), R.id.student_mark_for_class_test));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.classTest_dlt_layout).getVisibility());
    }

    @Test
    public void principalOfASchoolWithNoClassesOpensClassTestsAndTheDiaryTab() {
        // Thomas switches from his trust to Riverside School, whose principal he is; it has no classes.
        CorporateManagerMainActivity manager = StandIn.signIn(StandIn.CORPORATE_MANAGER_AND_PRINCIPAL);
        ((Spinner) MenuItemCompat.getActionView(manager.actionBarMenu.findItem(R.id.switch_student_spinner_menu))).setSelection(1);
        waitFor("the principal's home", () -> shadowOf(manager).peekNextStartedActivity() != null);
        EmployeeMainActivity home = StandIn.next(manager);
        tapShortcut(home, "Class Tests");
        ClassTestListing listing = StandIn.next(home);
        assertEquals(0, rowCount(listing.findViewById(R.id.class_test_listing)));

        home.findViewById(R.id.student_diary_parent).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EmployeeDiaryFragment);
    }

    @Test
    public void teacherEntersClassTestMarksThatComeBackAndTheGuardianSees() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        tapShortcut(home, "Class Tests");
        ClassTestListing listing = StandIn.next(home);
        RecyclerView list = listing.findViewById(R.id.class_test_listing);
        StandIn.waitFor("the class tests of 5 A", () -> rowCount(list) == 2);
        row(list, 1).performClick();
        MarkEntryActivity entry = nextShown(listing);
        RecyclerView students = entry.findViewById(R.id.recylerview_for_student_mark_entry);
        waitFor("the students of the class test", () -> rowCount(students) == 2);
        assertEquals("17", text(row(students, 0), R.id.student_mark_mark_entry));
        assertEquals("AB", text(row(students, 1), R.id.student_mark_mark_entry));
        type(row(students, 0), R.id.student_mark_mark_entry, "19");
        entry.findViewById(R.id.save_exam).performClick();
        waitForSnackbar(entry, "Marks Saved Successfully");

        row(list, 1).performClick();
        MarkEntryActivity again = nextShown(listing);
        RecyclerView reopened = again.findViewById(R.id.recylerview_for_student_mark_entry);
        waitFor("the students of the class test", () -> rowCount(reopened) == 2);
        assertEquals("19", text(row(reopened, 0), R.id.student_mark_mark_entry));

        tapDrawerEntry(home, "Sign Out");
        assertTrue(StandIn.next(home) instanceof MainActivity);
        GuardianMainActivity guardianHome = StandIn.signIn(StandIn.GUARDIAN);
        tapShortcut(guardianHome, "Results");
        dialogWith(R.id.class_test_btn).findViewById(R.id.class_test_btn).performClick();
        ClassTestListing guardianList = StandIn.next(guardianHome);
        RecyclerView tests = guardianList.findViewById(R.id.class_test_listing);
        waitFor("Anu's class tests", () -> rowCount(tests) == 2);
        assertEquals("Mark obtained: 19/20", text(row(tests, 1), R.id.student_mark_for_class_test));
    }

    @Test
    public void teacherAddsAClassTestFromMarkEntryAndEntersItsMarks() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        MarkEntryActivity entry = openMarkEntry(home);
        Spinner exams = entry.findViewById(R.id.spinner_for_exam_selection);
        Spinner tests = entry.findViewById(R.id.spinner_for_subject_selection);
        Button confirm = entry.findViewById(R.id.confirm_switching_exams);
        exams.setSelection(1);
        waitFor("the class tests of 5 A", () -> "Add Class Test".equals(confirm.getText().toString()));
        assertEquals("+ Add New", tests.getSelectedItem());
        ((EditText) entry.findViewById(R.id.exam_name_edit_text)).setText("Surprise test");
        ((EditText) entry.findViewById(R.id.max_mark_edit_field)).setText("15");
        confirm.performClick();

        RecyclerView students = entry.findViewById(R.id.recylerview_for_student_mark_entry);
        waitFor("the students of the new class test", () -> students.getVisibility() == View.VISIBLE && rowCount(students) == 2);
        assertEquals("Surprise test", tests.getSelectedItem());
        type(row(students, 1), R.id.student_mark_mark_entry, "12");
        entry.findViewById(R.id.save_exam).performClick();
        waitForSnackbar(entry, "Marks Saved Successfully");

        tapShortcut(home, "Class Tests");
        ClassTestListing listing = StandIn.next(home);
        RecyclerView list = listing.findViewById(R.id.class_test_listing);
        waitFor("the class tests of 5 A", () -> rowCount(list) == 3);
        assertEquals("Surprise test", text(row(list, 0), R.id.class_test_list_item_name));
    }

    @Test
    public void teacherAddsTheExamOfASubjectEntersSubmitsAndPublishesItsMarks() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        MarkEntryActivity entry = openMarkEntry(home);
        Spinner exams = entry.findViewById(R.id.spinner_for_exam_selection);
        Spinner subjects = entry.findViewById(R.id.spinner_for_subject_selection);
        Button confirm = entry.findViewById(R.id.confirm_switching_exams);
        assertEquals("Term 1", exams.getSelectedItem());
        assertEquals("Mathematics", subjects.getSelectedItem());
        ((EditText) entry.findViewById(R.id.te_max_mark_edit_field)).setText("80");
        ((EditText) entry.findViewById(R.id.ce_max_mark_edit_field)).setText("20");
        confirm.performClick();

        RecyclerView students = entry.findViewById(R.id.recylerview_for_student_mark_entry);
        waitFor("the students of 5 A", () -> students.getVisibility() == View.VISIBLE && rowCount(students) == 2);
        type(row(students, 0), R.id.student_mark_mark_entry, "70");
        type(row(students, 0), R.id.student_ce_mark_mark_entry, "18");
        row(students, 1).findViewById(R.id.mark_entry_status_selector).performClick();
        pickFromPopup("Absent");
        type(row(students, 1), R.id.student_ce_mark_mark_entry, "15");
        entry.findViewById(R.id.save_exam).performClick();
        waitForSnackbar(entry, "Marks Saved Successfully");

        waitFor("the Submit button", () -> button(entry, "Submit") != null);
        button(entry, "Submit").performClick();
        dialogWith(R.id.dialog_image).findViewById(R.id.dialog_ok).performClick();
        waitFor("the question to submit", () -> findButton(dialogWith(R.id.dialog_ok).getWindow().getDecorView(), "SUBMIT") != null);
        dialogWith(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
        waitForSnackbar(entry, "Exam Submitted Successfully");

        entry.findViewById(R.id.settings_btn).performClick();
        Button publish = entry.findViewById(R.id.publishing_exam);
        waitFor("the Publish button", () -> publish.isShown() && publish.getText().toString().equals("Publish"));
        publish.performClick();
        dialogWith(R.id.dialog_image).findViewById(R.id.dialog_ok).performClick();
        waitForSnackbar(entry, "Exam Published Successfully");

        tapShortcut(home, "Mark Entry");
        MarkEntryActivity again = nextShown(home);
        EditText teMaxMark = again.findViewById(R.id.te_max_mark_edit_field);
        waitFor("Mathematics of Term 1 with its max marks", () -> "80".equals(teMaxMark.getText().toString()));
        assertTrue(!teMaxMark.isEnabled());
        assertEquals("The marks of this subject are published.", text(again, R.id.for_not_publishedExam));
        again.findViewById(R.id.confirm_switching_exams).performClick();
        RecyclerView marks = again.findViewById(R.id.recylerview_for_student_mark_entry);
        waitFor("the marks of 5 A", () -> marks.getVisibility() == View.VISIBLE && rowCount(marks) == 2);
        assertEquals("70", text(row(marks, 0), R.id.student_mark_mark_entry));
        assertEquals("18", text(row(marks, 0), R.id.student_ce_mark_mark_entry));
        assertEquals("AB", text(row(marks, 1), R.id.student_mark_mark_entry));
        assertEquals("15", text(row(marks, 1), R.id.student_ce_mark_mark_entry));
        // Published marks are read-only.
        assertTrue(!row(marks, 0).findViewById(R.id.student_mark_mark_entry).isEnabled());

        // The guardian's progress card shows them (Mathematics before English).
        tapDrawerEntry(home, "Sign Out");
        assertTrue(StandIn.next(home) instanceof MainActivity);
        GuardianMainActivity guardianHome = StandIn.signIn(StandIn.GUARDIAN);
        ProgressCardActivity card = ResultsTest.openResult(guardianHome, R.id.progress_card_btn);
        waitFor("Mathematics on Anu's progress card", () -> ResultsTest.cardRows(card).size() == 3);
        assertEquals(java.util.Arrays.asList("Mathematics", "18/20", "70/80", "88/100", "A2"), ResultsTest.cardRows(card).get(1));
    }

    /** Opens Term 2 Mathematics of 5 A, the teacher's draft, sets its TE max mark and gives its student list. */
    static RecyclerView openDraftWithMaxMark(MarkEntryActivity entry, String teMaxMark) {
        Spinner exams = entry.findViewById(R.id.spinner_for_exam_selection);
        Button confirm = entry.findViewById(R.id.confirm_switching_exams);
        exams.setSelection(2);
        waitFor("the draft without its TE max mark", () -> "Update Exam".equals(confirm.getText().toString()));
        ((EditText) entry.findViewById(R.id.te_max_mark_edit_field)).setText(teMaxMark);
        confirm.performClick();
        return entry.findViewById(R.id.recylerview_for_student_mark_entry);
    }

    @Test
    public void maxMarksMustBeWholeNumbersAboveZero() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        MarkEntryActivity entry = openMarkEntry(home);
        RecyclerView students = openDraftWithMaxMark(entry, "12.5");
        waitForSnackbar(entry, "Invalid maximum marks entered");
        assertEquals(View.GONE, students.getVisibility());

        ((EditText) entry.findViewById(R.id.te_max_mark_edit_field)).setText("50");
        entry.findViewById(R.id.confirm_switching_exams).performClick();
        waitFor("the students of 5 A", () -> students.getVisibility() == View.VISIBLE && rowCount(students) == 2);
        assertEquals("Max Mark:60", text(entry.findViewById(R.id.card_layout_for_markentry), R.id.max_mark_field));
    }

    @Test
    public void aMarkAboveTheMaxIsNotSavedAndSubmittingNeedsEveryStudentsMark() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        MarkEntryActivity entry = openMarkEntry(home);
        RecyclerView students = openDraftWithMaxMark(entry, "50");
        waitFor("the students of 5 A", () -> students.getVisibility() == View.VISIBLE && rowCount(students) == 2);

        type(row(students, 0), R.id.student_mark_mark_entry, "55");
        assertEquals("Mark is More than TE max", text(row(students, 0), R.id.mark_entry_saving_message));
        entry.findViewById(R.id.save_exam).performClick();
        waitFor("the save refused", () -> findText(dialogWith(R.id.dialog_image).getWindow().getDecorView(),
                "One or more marks entered are invalid"));
        dialogWith(R.id.dialog_image).findViewById(R.id.dialog_cancel).performClick();

        type(row(students, 0), R.id.student_mark_mark_entry, "45");
        entry.findViewById(R.id.save_exam).performClick();
        waitForSnackbar(entry, "Marks Saved Successfully");
        button(entry, "Submit").performClick();
        waitFor("the submit refused", () -> findText(dialogWith(R.id.dialog_image).getWindow().getDecorView(),
                "Please enter marks for all students inorder to submit"));
    }

    @Test
    public void genderWiseSortingListsBoysFirst() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        MarkEntryActivity entry = openMarkEntry(home);
        RecyclerView students = openDraftWithMaxMark(entry, "50");
        waitFor("the students of 5 A", () -> students.getVisibility() == View.VISIBLE && rowCount(students) == 2);
        assertEquals("Anu Nair", text(row(students, 0), R.id.student_name_mark_entry));

        Spinner order = entry.findViewById(R.id.student_sorting_spinner);
        order.setSelection(1);
        waitFor("the boys first", () -> text(row(students, 0), R.id.student_name_mark_entry).equals("Rahul Iyer"));
        assertEquals("Anu Nair", text(row(students, 1), R.id.student_name_mark_entry));
    }
}
