package com.pelroria.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.host.StandIn;

/**
 * What the staff job tests do on the screens as a user does: tap a home shortcut, tap the list
 * row that shows a text, read the rows of a list.
 */
public final class StaffScreens {

    private StaffScreens() {
    }

    /**
     * Taps the home tab's shortcut with the title and returns the screen it opens. What the app
     * started before is set aside first, so that StandIn.next waits for what it starts from here on.
     */
    static <T extends Activity> T openFromHome(Activity home, String title) {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // set aside
        }
        LinearLayout shortcuts = (LinearLayout) home.findViewById(R.id.home_shortcuts);
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            Button shortcut = (Button) shortcuts.getChildAt(i);
            if (shortcut.getText().toString().equals(title)) {
                shortcut.performClick();
                return StandIn.next(home);
            }
        }
        throw new AssertionError("No home shortcut " + title);
    }

    /** Taps the view and lets the screen show what the tap started. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list shows a row with the text and returns that row. */
    public static View rowShowing(final ViewGroup list, final String text) {
        final View[] found = new View[1];
        StandIn.waitFor("a row showing " + text, () -> {
            found[0] = findRow(list, text);
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Taps the list's row that shows the text: the row itself where it listens for taps, else the
     * list's item.
     */
    static void tapRow(ListView list, String text) {
        View row = rowShowing(list, text);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row that shows the text, or null; the list (a ListView or RecyclerView) is laid out first. */
    static View findRow(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the view or one of its children is a TextView showing the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
