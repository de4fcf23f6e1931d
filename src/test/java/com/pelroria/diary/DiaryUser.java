package com.pelroria.diary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Diary;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.host.StandIn;
import com.pelroria.main.ComposeDiaryActivity;
import com.pelroria.main.R;
import com.pelroria.main.ReTrySendingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What a user of the diary screens does in the tests: opens the diary tab of a home, picks in the
 * compose screen's pickers, and what the system does for them: runs the sending service the app
 * started.
 */
public final class DiaryUser {

    private DiaryUser() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the diary tab of a home and waits for its list; returns the tab's fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openDiaryTab(FragmentActivity home) {
        home.findViewById(R.id.student_diary_parent).performClick();
        idle();
        T tab = (T) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View list = tab.getView().findViewById(R.id.diary_list);
        StandIn.waitFor("the diary list", () -> list instanceof ListView
                ? ((ListView) list).getAdapter() != null : ((android.widget.ExpandableListView) list).getExpandableListAdapter() != null);
        return tab;
    }

    /** Taps the compose button of a diary tab and returns the compose screen the app opens. */
    public static ComposeDiaryActivity openCompose(FragmentActivity home, Fragment tab) {
        tab.getView().findViewById(R.id.diary_compose).performClick();
        return StandIn.next(home);
    }

    /** The diary rows the employee's list shows (StudentDiaryAdapter's items). */
    public static ListView employeeList(Fragment tab) {
        return tab.getView().findViewById(R.id.diary_list);
    }

    public static Diary row(ListView list, int position) {
        return (Diary) list.getAdapter().getItem(position);
    }

    /** The first row of the list with the given subject, or -1. */
    public static int rowWithSubject(ListView list, String subject) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (subject.equals(row(list, i).getSubject())) {
                return i;
            }
        }
        return -1;
    }

    /** The students a delivery report lists, "name;" each. */
    static String reportNames(ListView report) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < report.getAdapter().getCount(); i++) {
            names.append(((Student) report.getAdapter().getItem(i)).name).append(';');
        }
        return names.toString();
    }

    /** The content of the picker (a popup window) the compose screen opened last. */
    static View popup() {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Taps the row of the picker that shows the given name (a student, class or school). */
    static void pick(View popup, String name) {
        ListView list = popup.findViewById(R.id.message_compose_popup_listview);
        StandIn.waitFor("the picker's list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(nameOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the picker");
    }

    /** Taps the picker's Done and lets the chosen tokens show. */
    static void done(View popup) {
        popup.findViewById(R.id.message_compose_popup_done).performClick();
        idle();
    }

    private static String nameOf(Object item) {
        if (item instanceof Student) {
            return ((Student) item).name;
        }
        if (item instanceof ClassSubject) {
            return ((ClassSubject) item).getClassName();
        }
        if (item instanceof School) {
            return ((School) item).getSchoolName();
        }
        return String.valueOf(item);
    }

    /** Runs the sending service the compose screen started, as the system would. */
    public static ReTrySendingService runSendingService() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                throw new AssertionError("ReTrySendingService was not started");
            }
        } while (!intent.getComponent().getClassName().equals(ReTrySendingService.class.getName()));
        return Robolectric.buildService(ReTrySendingService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Lets time pass on the phone, a second at a time (the service retries a refused diary 15 s
     * apart), until the condition holds.
     */
    static void waitWhileTimePasses(String what, BooleanSupplier condition) {
        StandIn.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }
}
