package com.pelroria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeDataProvider;
import com.ralvevan.beaconplusbasesdk.scanning.ScanManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests that run the app against the stand-in school backend (stubs/server; the
 * build starts it before the tests). The seed accounts are listed in README.md and below.
 *
 * <p>A job test starts from a clean school and a signed-in user, then works through the screens:
 * <pre>
 *     StandIn.reset();
 *     EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
 *     home.findViewById(R.id.student_diary_parent).performClick();
 *     StandIn.waitFor("the diary list", () -> ...);
 *     ComposeDiaryActivity compose = StandIn.next(home);   // the screen that the app started
 * </pre>
 *
 * <p>Volley and the sign-in task answer on the main thread, which Robolectric runs only when it is
 * idled: {@link #waitFor} idles it until the answer shows. {@link #signIn} goes through MainActivity
 * as a user does: types the username, taps Login, waits for the password field, types the password,
 * taps Login, allows the storage permission the app asks for, and opens the home the app starts.
 */
public final class StandIn {

    /** A seed account: the username (a mobile number) and its password. */
    public static final class Account {
        public final String username;
        public final String password;

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /** Meera Nair: guardian of Anu (5 A, Lakeside School) and Arun (2 B, Hillside School). */
    public static final Account GUARDIAN = new Account("9000000001", "meera123");
    /** Ravi Kumar: class teacher of 5 A, teaches Mathematics in 5 A and 6 A; also Diya's guardian (can switch). */
    public static final Account TEACHER = new Account("9000000102", "ravi123");
    /** Priya Raman: class teacher of 6 A, teaches English in 5 A and 6 A. */
    public static final Account ENGLISH_TEACHER = new Account("9000000108", "priya123");
    /** Lata Pillai: class teacher of 2 B, Hillside School. */
    public static final Account HILLSIDE_TEACHER = new Account("9000000209", "lata123");
    /** Asha Menon: principal of Lakeside School. */
    public static final Account PRINCIPAL = new Account("9000000103", "asha123");
    /** Joseph Mathew: coordinator of Lakeside School. */
    public static final Account COORDINATOR = new Account("9000000104", "joseph123");
    /** Fatima Sheikh: school administrator of Lakeside School. */
    public static final Account SCHOOL_ADMINISTRATOR = new Account("9000000105", "fatima123");
    /** George Varghese: manager of Lakeside School (an employee type). */
    public static final Account MANAGER = new Account("9000000106", "george123");
    /** Suresh Babu: supporting staff, attendant of Bus 1. */
    public static final Account SUPPORTING_STAFF = new Account("9000000107", "suresh123");
    /** Sara Thomas: corporate manager of Lakeside Trust (both schools). */
    public static final Account CORPORATE_MANAGER = new Account("9000000301", "sara123");
    /** Thomas Abraham: corporate manager of Riverside Trust, also principal of its school (can switch). */
    public static final Account CORPORATE_MANAGER_AND_PRINCIPAL = new Account("9000000302", "thomas123");
    /** Nikhil Das: a new user (no password yet; signs in with the OTP), guardian of Kiran (2 B). */
    public static final Account NEW_USER = new Account("9000000002", null);
    /** The OTP the stand-in asks for (it sends no SMS). */
    public static final String OTP = "482910";

    private static final long TIMEOUT_MILLIS = 60000;

    private StandIn() {
    }

    /**
     * Restores the stand-in's seed (which also ends every session) and starts the app afresh as a new
     * process would: requests still pending from an earlier test are dropped, and the local
     * broadcasts reach no screen of an earlier test.
     */
    public static void reset() {
        try {
            for (String name : new String[]{"queue", "deleteQueue"}) {
                Field field = ParentEyeDataProvider.class.getDeclaredField(name);
                field.setAccessible(true);
                RequestQueue queue = (RequestQueue) field.get(null);
                if (queue != null) {
                    queue.cancelAll(request -> true);
                    queue.stop();
                    field.set(null, null);
                }
            }
            // The screens of an earlier test no longer receive the app's local broadcasts.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // The beacon library's scan manager listens to them from its start, so it starts anew too.
            Field scans = ScanManager.class.getDeclaredField("mInstance");
            scans.setAccessible(true);
            scans.set(null, null);
            // The FileProvider's roots were of an earlier test's storage folder.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CommonService.isOnline = false;
        control("reset");
    }

    /** Makes every token the stand-in gave invalid: the app's next call is answered 401. */
    public static void expireTokens() {
        control("expire-tokens");
    }

    /** Posts a control call to the stand-in (/__stand-in/&lt;action&gt;), which only the tests make. */
    public static void control(String action) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://secure.school-portal.example/__stand-in/" + action).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new byte[0]);
            }
            if (connection.getResponseCode() != 200) {
                throw new AssertionError("stand-in " + action + ": HTTP " + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError("The stand-in backend does not answer (stubs/server/start.sh starts it)", e);
        }
    }

    /** The body of a GET of the stand-in's path (what a control route shows the tests). */
    public static String read(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://secure.school-portal.example" + path).openConnection();
            try (java.util.Scanner body = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return body.hasNext() ? body.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new AssertionError("The stand-in backend does not answer " + path, e);
        }
    }

    /**
     * Idles the main looper until every request the app sent is answered: an answer that comes after the
     * test reaches the next test's screens.
     */
    public static void waitForAnswers() {
        waitFor("the app's answers", () -> {
            try {
                Field field = ParentEyeDataProvider.class.getDeclaredField("queue");
                field.setAccessible(true);
                RequestQueue queue = (RequestQueue) field.get(null);
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                java.util.Set<?> requests = queue == null ? java.util.Collections.emptySet() : (java.util.Set<?>) current.get(queue);
                synchronized (requests) {
                    return requests.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Idles the main looper until the condition holds; fails after 60 s naming what was awaited and
     * the last toast shown.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app as the launcher does: the manifest's launcher activity, set up and shown. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs the account in through the app's start screen as a user does and returns the home the app
     * opens (GuardianMainActivity, EmployeeMainActivity or CorporateManagerMainActivity).
     */
    public static <T extends Activity> T signIn(Account account) {
        Activity start = launch();
        typeAndTapLogin(start, R.id.username, account.username);
        View passwordLayout = start.findViewById(R.id.password_layout);
        waitFor("the password field", () -> passwordLayout.getVisibility() == View.VISIBLE);
        typeAndTapLogin(start, R.id.password, account.password);
        ShadowActivity shadow = shadowOf(start);
        waitFor("the home", () -> shadow.peekNextStartedActivity() != null || shadow.getLastRequestedPermission() != null);
        allowRequestedPermissions(start);
        return next(start);
    }

    /** Types the text into the field and taps the start screen's Login button. */
    public static void typeAndTapLogin(Activity start, int fieldId, String text) {
        ((EditText) start.findViewById(fieldId)).setText(text);
        start.findViewById(R.id.login_button).performClick();
    }

    /** The first view of the kind in the view's tree (the view itself first), or null: for views that have no id of their own. */
    public static <V extends View> V find(View view, Class<V> type) {
        return type.cast(find(view, (java.util.function.Predicate<View>) type::isInstance));
    }

    /** The first view in the view's tree (the view itself first) that matches, or null. */
    public static View find(View view, java.util.function.Predicate<View> matches) {
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers the runtime permission request the activity made as a user who taps Allow: grants the
     * permissions and reports the result to the activity.
     */
    public static void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Attaches a photo in a compose screen as a user does: taps its attach button (allowing storage),
     * the chooser's photo library, hands the file over as the gallery (MultiImageChooserActivity)
     * does, and taps Upload on the preview screen the app opens; the compose screen then uploads it.
     */
    public static void attachPhoto(Activity compose, int attachButtonId, java.io.File photo) {
        compose.findViewById(attachButtonId).performClick();
        allowRequestedPermissions(compose);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.photo_library).performClick();
        ShadowActivity shadow = shadowOf(compose);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        // The gallery's start is answered here, so it is no screen that a later look for one finds.
        shadow.getNextStartedActivity();
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(photo.getPath());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("MULTIPLEFILENAMES", picked));
        Intent previewIntent = shadow.peekNextStartedActivityForResult().intent;
        Activity preview = next(compose);
        preview.findViewById(R.id.upload_button).performClick();
        shadow.receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    /** Taps the shortcut with the given title on the home tab of a role's home. */
    public static void tapShortcut(Activity home, String title) {
        android.view.ViewGroup shortcuts = home.findViewById(R.id.home_shortcuts);
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            View shortcut = shortcuts.getChildAt(i);
            if (shortcut instanceof android.widget.Button && ((android.widget.Button) shortcut).getText().toString().equals(title)) {
                shortcut.performClick();
                return;
            }
        }
        throw new AssertionError("The home has no shortcut " + title);
    }

    /** Signs the account in and returns the screen that the home's shortcut with the given title opens. */
    public static <T extends Activity> T openShortcut(Account account, String title) {
        Activity home = signIn(account);
        tapShortcut(home, title);
        return next(home);
    }

    /** Opens the activity that the given one started last (waiting for it) and returns it set up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        // Android's permission screen, which allowRequestedPermissions answers, stays in the list of
        // started activities under the ones started after it; it is none of the app's screens.
        waitFor("an activity started by " + from.getClass().getSimpleName(), () -> shadow.peekNextStartedActivity() != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shadow.peekNextStartedActivity().getAction()));
        Intent intent = shadow.getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
