package com.pelroria.exams;

import static com.pelroria.exams.ExamsAndMarksTest.button;
import static com.pelroria.exams.ExamsAndMarksTest.dialogWith;
import static com.pelroria.host.StandIn.find;
import static com.pelroria.exams.ExamsAndMarksTest.nextShown;
import static com.pelroria.exams.ExamsAndMarksTest.tapFabButton;
import static com.pelroria.host.StandIn.tapShortcut;
import static com.pelroria.exams.ExamsAndMarksTest.text;
import static com.pelroria.exams.ExamsAndMarksTest.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.github.mikephil.charting.charts.BarChart;
import com.pelroria.host.StandIn;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.ProgressCardActivity;
import com.pelroria.main.R;
import com.pelroria.main.StudentGraphResultActivty;
import com.pelroria.main.StudentProfileActivity;
import com.pelroria.main.StudentProfileEmployeActivity;
import com.pelroria.main.StudentResultNutshellActivity;
import com.pelroria.util.ParentEyeDataProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A student's results (progress card, graph, nutshell) as the stand-in computes them from
 * the published marks: Anu (5 A) has English of Term 1 (CE 18/20, TE 68/80) and of Term 2 (CE 19/20,
 * absent in TE); Rahul, her classmate, 55+15 and 62+14.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /** The result screens draw on the spinners' first choice, which a device reports on layout. */
    @Rule
    public final ExamsAndMarksTest.RealSpinnerSelection spinners = new ExamsAndMarksTest.RealSpinnerSelection();

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Taps the guardian home's Results shortcut and, in its popup, the result view with the given button. */
    static <T extends Activity> T openResult(GuardianMainActivity home, int buttonId) {
        tapShortcut(home, "Results");
        dialogWith(buttonId).findViewById(buttonId).performClick();
        return nextShown(home);
    }

    /** Switches to another result view with the result screen's floating menu. */
    static <T extends Activity> T switchTo(Activity result, String title) {
        tapFabButton(result.findViewById(R.id.floating_result_switch_labels), title);
        return StandIn.next(result);
    }

    /** The texts shown in the view, in their order (empty ones left out). */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The rows of the first table of a progress card (R.id.cardViewLayout), each as the texts it shows. */
    static List<List<String>> cardRows(Activity card) {
        List<List<String>> rows = new ArrayList<>();
        TableLayout table = find(card.findViewById(R.id.cardViewLayout), TableLayout.class);
        for (int i = 0; table != null && i < table.getChildCount(); i++) {
            rows.add(shownTexts(table.getChildAt(i)));
        }
        return rows;
    }

    /** The rows of a nutshell table (R.id.table_layout_head), each as the texts it shows. */
    static List<List<String>> nutshellRows(Activity nutshell) {
        List<List<String>> rows = new ArrayList<>();
        TableLayout table = nutshell.findViewById(R.id.table_layout_head);
        for (int i = 0; i < table.getChildCount(); i++) {
            rows.add(shownTexts(table.getChildAt(i)));
        }
        return rows;
    }

    /** The texts the chart draws (values, x labels, legend) once its animation has run. */
    static List<String> drawnTexts(BarChart chart) {
        List<String> texts = new ArrayList<>();
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1080, 1400);
        chart.draw(new Canvas(Bitmap.createBitmap(1080, 1400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    static final List<String> TERM_1_HEADER = asList("Subject", "Term 1", "CE", "TE", "Total", "Grade");

    @Test
    public void guardianSeesTheProgressCardAndDownloadsItsPdf() throws Exception {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        ProgressCardActivity card = openResult(home, R.id.progress_card_btn);
        waitFor("Term 1 of Anu's progress card", () -> cardRows(card).size() == 2);
        assertEquals(TERM_1_HEADER, cardRows(card).get(0));
        assertEquals(asList("English", "18/20", "68/80", "86/100", "A2"), cardRows(card).get(1));
        // The card's progress dialog stays up until the terms to download come in.
        waitFor("the terms to download", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && find(d.getWindow().getDecorView(), ProgressBar.class) != null));

        button(card, "Download PDF").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Spinner terms = popup.getContentView().findViewById(R.id.term_selection_spinner);
        assertEquals(asList("All", "Term 1", "Term 2"), asList(terms.getAdapter().getItem(0), terms.getAdapter().getItem(1),
                terms.getAdapter().getItem(2)));
        terms.setSelection(1);
        waitFor("the choice reported on the next frame", () -> true);
        popup.getContentView().findViewById(R.id.button_download).performClick();

        List<Intent> started = new ArrayList<>();
        waitFor("the card opened", () -> {
            for (Intent next; (next = shadowOf(card).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            return started.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        });
        Intent view = started.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("application/pdf", view.getType());
        assertEquals("Progress Card.pdf", view.getData().getLastPathSegment());
        File saved = new File(Environment.getExternalStorageDirectory(),
                card.getString(R.string.folder_name) + "/Progress Card.pdf");
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Anu Nair, 5 A"));
        assertTrue(pdf.contains("English: CE 18/20, TE 68/80, Total 86/100, Grade A2"));
        assertFalse("only the chosen term", pdf.contains("Term 2"));
    }

    @Test
    public void guardianSeesTheResultGraphOfEachSubjectAndTerm() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        StudentGraphResultActivty graph = openResult(home, R.id.graphical_analysis_button);
        BarChart chart = graph.findViewById(R.id.chart);
        // The bars of English in percent, labelled with its short name, one series per term.
        waitFor("the bars of both terms", () -> drawnTexts(chart).containsAll(asList("86", "19", "Eng", "Term 1", "Term 2")));
    }

    @Test
    public void guardianSeesTheResultInANutshell() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        StudentResultNutshellActivity nutshell = openResult(home, R.id.nutshell_analysis_button);
        waitFor("Term 1 in a nutshell", () -> nutshellRows(nutshell).size() == 2);
        assertEquals("2", text(nutshell, R.id.total_student_result_count));
        assertEquals(asList("Subject", "Mark", "Class Highest", "Class Average"), nutshellRows(nutshell).get(0));
        assertEquals(asList("English", "86/100", "86", "78"), nutshellRows(nutshell).get(1));
    }

    /** Opens the profile of the first student of the employee's class, from the home's Students shortcut. */
    public static StudentProfileActivity openStudentProfile(EmployeeMainActivity home) {
        tapShortcut(home, "Students");
        StudentProfileEmployeActivity students = StandIn.next(home);
        ListView list = students.findViewById(R.id.student_profile_list_view);
        StandIn.waitFor("the students of the class", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        return StandIn.next(students);
    }

    @Test
    public void teacherSeesAStudentsResultsInTheProfile() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        StudentProfileActivity profile = openStudentProfile(home);
        profile.findViewById(R.id.student_profile_result_tab).performClick();
        waitFor("Term 1 of Anu's progress card", () -> cardRows(profile).size() == 2);
        assertEquals(asList("English", "18/20", "68/80", "86/100", "A2"), cardRows(profile).get(1));

        profile.findViewById(R.id.student_profile_graph_btn).performClick();
        waitFor("the bars of both terms", () -> profile.findViewById(R.id.chart) != null
                && drawnTexts(profile.findViewById(R.id.chart)).containsAll(asList("86", "19", "Eng", "Term 1", "Term 2")));

        profile.findViewById(R.id.student_profile_nutshell_btn).performClick();
        waitFor("Term 1 in a nutshell", () -> profile.findViewById(R.id.table_layout_head) != null
                && nutshellRows(profile).size() == 2);
        assertEquals(asList("English", "86/100", "86", "78"), nutshellRows(profile).get(1));

        // The graph chosen again before the nutshell's answer (held back here): that answer, come
        // after the nutshell was left, leaves no progress dialog over the graph.
        RequestQueue queue = (RequestQueue) ReflectionHelpers.getStaticField(ParentEyeDataProvider.class, "queue");
        queue.stop();
        profile.findViewById(R.id.student_profile_nutshell_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.student_profile_graph_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        queue.start();
        StandIn.waitForAnswers();
        waitFor("the bars again", () -> profile.findViewById(R.id.chart) != null
                && drawnTexts(profile.findViewById(R.id.chart)).contains("Term 2"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void eachTermShowsItsOwnMarksAndAnAbsenceAsAB() {
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        ProgressCardActivity card = openResult(home, R.id.progress_card_btn);
        Spinner terms = card.findViewById(R.id.progress_card_spinner);
        waitFor("Term 1 of Anu's progress card", () -> cardRows(card).size() == 2);
        assertEquals(asList("Term 1", "Term 2"), asList(terms.getAdapter().getItem(0), terms.getAdapter().getItem(1)));
        terms.setSelection(1);
        waitFor("Term 2 of the card", () -> cardRows(card).get(0).contains("Term 2"));
        assertEquals(asList("English", "19/20", "AB", "19/100", "E"), cardRows(card).get(1));

        StudentGraphResultActivty graph = switchTo(card, "Graph");
        BarChart chart = graph.findViewById(R.id.chart);
        waitFor("the bars of both terms", () -> drawnTexts(chart).contains("Term 2"));
        ((Spinner) graph.findViewById(R.id.termwise_spinner)).setSelection(2);
        waitFor("the bars of Term 2 alone", () -> !drawnTexts(chart).contains("Term 1"));
        assertTrue(drawnTexts(chart).containsAll(asList("19", "Eng", "Term 2")));
        assertFalse(drawnTexts(chart).contains("86"));

        StudentResultNutshellActivity nutshell = switchTo(graph, "Nutshell");
        waitFor("Term 1 in a nutshell", () -> nutshellRows(nutshell).size() == 2);
        ((Spinner) nutshell.findViewById(R.id.termwise_spinner)).setSelection(1);
        waitFor("Term 2 in a nutshell", () -> nutshellRows(nutshell).get(1).equals(asList("English", "19/100", "76", "47.5")));
    }

    @Test
    public void aStudentWithoutPublishedMarksHasNoResultYet() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.HILLSIDE_TEACHER);
        StudentProfileActivity profile = openStudentProfile(home);
        profile.findViewById(R.id.student_profile_result_tab).performClick();
        waitFor("the card's message", () -> profile.findViewById(R.id.error_text_for_progress_card) != null
                && "No mark enterd for this student".equals(text(profile, R.id.error_text_for_progress_card)));

        profile.findViewById(R.id.student_profile_graph_btn).performClick();
        waitFor("the empty chart", () -> profile.findViewById(R.id.chart) != null
                && drawnTexts(profile.findViewById(R.id.chart)).contains("No chart data available."));

        profile.findViewById(R.id.student_profile_nutshell_btn).performClick();
        waitFor("the nutshell's message", () -> profile.findViewById(R.id.error_for_nutshell) != null
                && "No results generated".equals(text(profile, R.id.error_for_nutshell)));
    }
}
