package com.pelroria.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelroria.entity.Message;
import com.pelroria.entity.NavItem;
import com.pelroria.entity.Params;
import com.pelroria.entity.User;
import com.pelroria.host.StandIn;
import com.pelroria.main.ComposeMessageActivity;
import com.pelroria.main.R;
import com.pelroria.util.DBHelper;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.UserCompletionView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * What the message tests do on the screens as a user does: open the message tab, tap rows, shortcuts,
 * tiles and suggestions, type, and let the app's queued sending run.
 */
public final class MessageScreens {

    private MessageScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the activity the app started last, like StandIn.next, and keeps its controller: a screen
     * that is left for another and comes back (the compose screen) is driven through it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from) {
        Intent intent = nextScreen(from);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The intent of the app's screen that was started next, passing over the system's screens (the
     * permission request, the document picker) that were started before it.
     */
    static Intent nextScreen(Activity from) {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        StandIn.waitFor("a screen started by " + from.getClass().getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            while (next != null && (next.getComponent() == null || !app.equals(next.getComponent().getPackageName()))) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The app's next screen of the given kind, passing over the others started before it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextScreen(from);
        while (!intent.getComponent().getClassName().equals(type.getName())) {
            intent = nextScreen(from);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The app's screen that was started next (see nextScreen), set up. */
    static <T extends Activity> T next(Activity from) {
        return MessageScreens.<T>open(from).get();
    }

    /** Taps the home's message tab and waits for its list to load (it may be empty). */
    static ListView openMessageTab(Activity home) {
        home.findViewById(R.id.message_menu_parent).performClick();
        idle();
        ListView list = home.findViewById(R.id.message_list);
        StandIn.waitFor("the message list", () -> list.getAdapter() != null);
        return list;
    }

    /** The message tab's list once it has rows. */
    static ListView messageList(Activity home) {
        ListView list = home.findViewById(R.id.message_list);
        StandIn.waitFor("the message list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static List<Message> rows(ListView list) {
        List<Message> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((Message) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static int positionOf(ListView list, String subject) {
        List<Message> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (subject.equals(rows.get(i).getSubject())) {
                return i;
            }
        }
        throw new AssertionError("No message \"" + subject + "\" in " + rows.size() + " rows");
    }

    static Message row(ListView list, String subject) {
        return rows(list).get(positionOf(list, subject));
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The row a ListView shows on screen at the position (a row the user can tap within). */
    static View shownRow(ListView list, int position) {
        StandIn.waitFor("row " + position + " on screen", () -> position >= list.getFirstVisiblePosition()
                && position - list.getFirstVisiblePosition() < list.getChildCount());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The thread of MessageDetailsActivity once loaded (its last row is the reply row). */
    static ListView thread(Activity details) {
        ListView thread = details.findViewById(R.id.message_thread_list);
        StandIn.waitFor("the thread", () -> thread.getAdapter() != null && thread.getAdapter().getCount() > 0);
        return thread;
    }

    /** Waits until every request the app sent through its data provider has been answered. */
    static void waitForRequests() {
        StandIn.waitFor("the app's requests answered", () -> {
            try {
                Field queueField = ParentEyeDataProvider.class.getDeclaredField("queue");
                queueField.setAccessible(true);
                RequestQueue queue = (RequestQueue) queueField.get(null);
                if (queue == null) {
                    return true;
                }
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                Set<?> requests = (Set<?>) current.get(queue);
                synchronized (requests) {
                    return requests.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    static boolean hasShortcut(Activity home, String title) {
        LinearLayout shortcuts = home.findViewById(R.id.home_shortcuts);
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            if (((Button) shortcuts.getChildAt(i)).getText().toString().equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signs out through the drawer's entry, as the user does before another one signs in; the sign-in
     * screen clears the task, so no screen started before it opens any more.
     */
    public static void signOut(Activity home) {
        ListView drawer = home.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("Sign Out".equals(((NavItem) drawer.getAdapter().getItem(i)).mTitle)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle();
                while (shadowOf(home).getNextStartedActivity() != null) {
                    idle();
                }
                return;
            }
        }
        throw new AssertionError("The drawer has no Sign Out");
    }

    /**
     * Signs out through the home's drawer, signs the account in and returns the row of its message
     * tab with the subject: what the recipient of a message sees.
     */
    static Message receivedBy(Activity home, StandIn.Account account, String subject) {
        signOut(home);
        return row(openMessageTab(StandIn.signIn(account)), subject);
    }

    /**
     * The extended search's button that adds a group (the group tiles use its id for their own icon,
     * so it is found by its kind).
     */
    static FloatingActionButton addGroupButton(Activity search) {
        return StandIn.find(search.findViewById(android.R.id.content), FloatingActionButton.class);
    }

    /** The view of a laid-out row of a RecyclerView. */
    static View child(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("Row " + position + " is not shown");
        }
        return holder.itemView;
    }

    /** A finger's tap on a row of a RecyclerView (for lists that watch touches, not clicks). */
    static void tapChild(RecyclerView list, int position) {
        View child = child(list, position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Types into the recipient field and taps the suggestion with the name (and designation, when
     * given) in the drop-down the search fills.
     */
    static void typeAndPick(UserCompletionView field, String text, String name, String designation) {
        field.requestFocus();
        field.getText().insert(Math.max(field.getSelectionEnd(), 0), text);
        StandIn.waitFor("suggestions for " + text, () -> field.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            User user = (User) field.getAdapter().getItem(i);
            if (user.getName().equals(name) && (designation == null || designation.equals(user.getDesignation()))) {
                position = i;
            }
        }
        if (position < 0) {
            throw new AssertionError("No suggestion " + name + " for " + text);
        }
        // Robolectric gives the window no focus, so the drop-down the search would open is opened here.
        field.showDropDown();
        idle();
        try {
            Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ((ListPopupWindow) popup.get(field)).performItemClick(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    static List<String> tokenNames(UserCompletionView field) {
        List<String> names = new ArrayList<>();
        for (User user : field.getObjects()) {
            names.add(user.getName());
        }
        return names;
    }

    /** Waits until the compose screen has the roles and groups it may write to. */
    static void waitForRecipientRoles() {
        StandIn.waitFor("the recipient roles", () -> ComposeMessageActivity.groupList != null && ComposeMessageActivity.groupList.size() > 1);
    }

    static void typeMessage(Activity compose, String subject, String content) {
        ((EditText) compose.findViewById(R.id.message_compose_subject_edit)).setText(subject);
        ((EditText) compose.findViewById(R.id.message_compose_message_edit)).setText(content);
    }

    /** The messages the app holds for sending (queued or failed) for a user role. */
    static List<Params> queued(int userRoleId) {
        return new DBHelper(RuntimeEnvironment.getApplication()).getParamsWithType("Message", userRoleId);
    }

    /** Runs the services the app started (the queued sending), as the system would. */
    static void runStartedServices(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Whether the compose screen's document upload is over: its thread shows the attachment's id,
     * then lets sending go on (until then a tap on send only asks to wait).
     */
    static boolean uploadsDone() {
        try {
            Field document = ComposeMessageActivity.class.getDeclaredField("sendEnableDocument");
            document.setAccessible(true);
            return document.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps send on the compose screen and lets the queued sending run until the message is sent. */
    static void send(Activity compose, int userRoleId) {
        compose.findViewById(R.id.message_compose_send).performClick();
        idle();
        runStartedServices(compose);
        StandIn.waitFor("the message sent", () -> queued(userRoleId).isEmpty());
    }
}
