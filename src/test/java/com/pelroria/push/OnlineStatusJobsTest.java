package com.pelroria.push;

import static com.pelroria.diary.DiaryUser.employeeList;
import static com.pelroria.diary.DiaryUser.openCompose;
import static com.pelroria.diary.DiaryUser.openDiaryTab;
import static com.pelroria.diary.DiaryUser.rowWithSubject;
import static com.pelroria.diary.DiaryUser.runSendingService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelroria.host.StandIn;
import com.pelroria.main.ComposeDiaryActivity;
import com.pelroria.main.EmployeeDiaryFragment;
import com.pelroria.main.EmployeeMainActivity;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.OnClearFromRecentService;
import com.pelroria.main.R;
import com.pelroria.main.ReTrySendingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The online status the stand-in keeps for a user role (stubs/server/routes/push.py shows it):
 * online while the app is in front, offline once it leaves or its task is removed from the recents,
 * and the network-status probe an SMS of the school's sender starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineStatusJobsTest {

    private static final int GUARDIAN_ROLE = 7001;
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    /** The online status the stand-in keeps for the user role, or null. */
    private static String status(int userRoleId) {
        try {
            JSONObject sent = new JSONObject(StandIn.read("/__stand-in/push/" + userRoleId));
            return sent.isNull("networkStatus") ? null : sent.getString("networkStatus");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Each online status the app sent for the user role, in order. */
    private static JSONArray statusLog(int userRoleId) throws org.json.JSONException {
        return new JSONObject(StandIn.read("/__stand-in/push/" + userRoleId)).getJSONArray("networkStatusLog");
    }

    /** Whether the app's process is in front (the system's list of running processes says so). */
    private void appInFront(boolean inFront) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1,
                new String[]{context.getPackageName()});
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The network drops or comes back; the system tells the callbacks the app registered at its start. */
    private void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            if (on) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUserIsOnlineWhileTheAppIsInFrontAndOfflineTenSecondsAfterItLeaves() {
        appInFront(true);
        GuardianMainActivity home = StandIn.signIn(StandIn.GUARDIAN);
        StandIn.waitFor("online at the stand-in", () -> "ONLINE".equals(status(GUARDIAN_ROLE)));

        // Another app comes to the front.
        appInFront(false);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("ONLINE", status(GUARDIAN_ROLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.waitFor("offline at the stand-in", () -> "OFFLINE".equals(status(GUARDIAN_ROLE)));

        appInFront(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        StandIn.waitFor("online again", () -> "ONLINE".equals(status(GUARDIAN_ROLE)));
    }

    @Test
    public void theNetworkComingBackWhileADiaryIsBeingSentReloadsTheDiaryList() {
        EmployeeMainActivity home = StandIn.signIn(StandIn.TEACHER);
        EmployeeDiaryFragment tab = openDiaryTab(home);
        ComposeDiaryActivity compose = openCompose(home, tab);
        compose.findViewById(R.id.add_all_Students_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) compose.findViewById(R.id.diary_compose_subject)).setText("Sports");
        ((EditText) compose.findViewById(R.id.diary_compose_description)).setText("Sports practice moves to 4 pm.");
        compose.findViewById(R.id.diary_compose_send).performClick();
        runSendingService();
        ListView list = employeeList(tab);
        StandIn.waitFor("the sent diary", () -> rowWithSubject(list, "Sports") >= 0);
        Adapter shown = list.getAdapter();

        // The network drops and comes back while the system still lists the sending service as running.
        ActivityManager.RunningServiceInfo sending = new ActivityManager.RunningServiceInfo();
        sending.service = new ComponentName(context, ReTrySendingService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(sending));
        network(false);
        network(true);

        StandIn.waitFor("the diary list loaded again", () -> list.getAdapter() != shown);
        assertTrue(rowWithSubject(list, "Sports") >= 0);
    }

    @Test
    public void removingTheAppFromTheRecentsMarksTheUserOffline() {
        appInFront(true);
        StandIn.signIn(StandIn.GUARDIAN);
        StandIn.waitFor("online at the stand-in", () -> "ONLINE".equals(status(GUARDIAN_ROLE)));
        // The start screen started the service; the system runs it.
        Intent started = shadowOf(context).getNextStartedService();
        while (!started.getComponent().getClassName().equals(OnClearFromRecentService.class.getName())) {
            started = shadowOf(context).getNextStartedService();
        }
        ServiceController<OnClearFromRecentService> service = Robolectric.buildService(OnClearFromRecentService.class, started).create().startCommand(0, 1);

        service.get().onTaskRemoved(new Intent());

        StandIn.waitFor("offline at the stand-in", () -> "OFFLINE".equals(status(GUARDIAN_ROLE)));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /**
     * A 3GPP SMS-DELIVER PDU from an alphanumeric sender (as the school's SMS gateway sends, e.g.
     * "AD-PNTEYE"), text in the GSM 7-bit alphabet.
     */
    private static byte[] sms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                     // no service centre address
        pdu.write(0x04);                                     // SMS-DELIVER, no more messages
        pdu.write((sender.length() * 7 + 3) / 4);            // the address's length in semi-octets
        pdu.write(0xD0);                                     // alphanumeric address
        pdu.writeBytes(septets(sender));
        pdu.write(0x00);                                     // protocol
        pdu.write(0x00);                                     // GSM 7-bit
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00});  // 17-12-26 10:00:00
        pdu.write(text.length());
        pdu.writeBytes(septets(text));
        return pdu.toByteArray();
    }

    private static byte[] septets(String text) {
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int septet = text.charAt(i) & 0x7F;
            int bit = i * 7;
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return packed;
    }

    /** The system hands a received SMS to the app's receivers. */
    private void receiveSms(String sender, String text) {
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{sms(sender, text)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray buffered() throws Exception {
        SharedPreferences buffer = context.getSharedPreferences("network_status_buffer_1", Context.MODE_PRIVATE);
        String details = buffer.getString("network_status_details", null);
        return details == null ? new JSONArray() : new JSONArray(details);
    }

    @Test
    public void theSchoolsSmsProbeBuffersTheStatusOfflineAndUploadsItOnceOnline() throws Exception {
        StandIn.signIn(StandIn.GUARDIAN);
        int marks = statusLog(GUARDIAN_ROLE).length();
        network(false);

        receiveSms("AD-PNTEYE", "Network check");

        JSONArray waiting = buffered();
        assertEquals(1, waiting.length());
        assertEquals("OFFLINE", waiting.getJSONObject(0).getString("networkStatus"));

        // An SMS of another sender is no probe.
        network(true);
        receiveSms("AD-OTHERS", "Your parcel is on its way");
        assertEquals(1, buffered().length());

        receiveSms("AD-PNTEYE", "Network check");
        StandIn.waitFor("the buffer sent", () -> {
            try {
                return buffered().length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONArray sent = statusLog(GUARDIAN_ROLE);
        assertEquals(marks + 2, sent.length());
        assertEquals("OFFLINE", sent.getString(marks));
        assertEquals("ONLINE", sent.getString(marks + 1));
    }

    @Test
    public void withoutASessionTheProbeKeepsItsBuffer() throws Exception {
        StandIn.launch();

        receiveSms("AD-PNTEYE", "Network check");

        assertEquals(1, buffered().length());
        assertEquals("ONLINE", buffered().getJSONObject(0).getString("networkStatus"));
        assertNull(status(GUARDIAN_ROLE));
    }
}
