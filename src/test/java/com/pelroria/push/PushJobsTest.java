package com.pelroria.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelroria.host.StandIn;
import com.pelroria.main.AlarmBroadcastReceiver;
import com.pelroria.main.ClassTestListing;
import com.pelroria.main.EmployeeAttendanceActivity;
import com.pelroria.main.FeePaymentHome;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.HomeworkDetailsActivity;
import com.pelroria.main.MessageDetailsActivity;
import com.pelroria.main.NoticeDetailsActivity;
import com.pelroria.service.MyFirebaseMessagingService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.PushNotificationDirector;
import com.pelroria.util.PushNotificationUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A push reaches the signed-in user as the system delivers it (the RECEIVE broadcast to
 * GcmBroadcastReciever); the app fetches its details from the stand-in (stubs/server/routes/push.py),
 * shows it, keeps it in its history and opens the right screen when it is tapped; the device token
 * goes to the stand-in through MyFirebaseMessagingService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    /**
     * Delivers a push as Google Play services does: the RECEIVE broadcast of the app's package, with
     * the push's data as extras (a null value is left out).
     */
    static void deliverPush(String type, String referenceId, String content) {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName());
        push.putExtra("from", "push-sender");
        if (type != null) {
            push.putExtra("notificationContentType", type);
        }
        if (referenceId != null) {
            push.putExtra("notificationContentReferenceId", referenceId);
        }
        if (content != null) {
            push.putExtra("notificationContent", content);
        }
        context.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits for the count of notifications shown to reach the given number and returns the last posted. */
    static Notification waitForNotifications(int count) {
        StandIn.waitFor(count + " notifications", () -> shadowOf(notifications()).getAllNotifications().size() >= count);
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        return shown.get(shown.size() - 1);
    }

    /** Waits for a notification with the text to show and returns it. */
    static Notification waitForNotification(String text) {
        StandIn.waitFor("the notification " + text, () -> shown(text) != null);
        return shown(text);
    }

    private static Notification shown(String text) {
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (text.equals(String.valueOf(shadowOf(notification).getContentText()))) {
                return notification;
            }
        }
        return null;
    }

    /** The notification history the app keeps (user_preference_1's notificationArray). */
    static ArrayList<com.pelroria.entity.Notification> history() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        ArrayList<com.pelroria.entity.Notification> stored = new Gson().fromJson(preferences.getString("notificationArray", ""),
                new TypeToken<ArrayList<com.pelroria.entity.Notification>>() { }.getType());
        return stored == null ? new ArrayList<>() : stored;
    }

    /** Taps the notification as the user does: its content intent opens PushNotificationDirector, which opens the screen. */
    static <T extends android.app.Activity> T tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushNotificationDirector.class.getName(), intent.getComponent().getClassName());
        PushNotificationDirector director = Robolectric.buildActivity(PushNotificationDirector.class, intent).setup().get();
        return StandIn.next(director);
    }

    /** The alarm set for the receiver, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** A launcher that shows badges: it takes the BADGE_COUNT_UPDATE broadcast. */
    private void badgeLauncher() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
    }

    /** The count the app last gave the launcher's badge, or -1. */
    private int launcherBadge() {
        int count = -1;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void guardianGetsADiaryPushThatIsShownKeptAndOpensTheDiaryTab() {
        badgeLauncher();
        StandIn.signIn(StandIn.GUARDIAN);
        int before = shadowOf(notifications()).getAllNotifications().size();
        int unread = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).getInt(ParentEyeConstant.BADGE_COUNT_IN_LAUNCHER, 0);

        deliverPush("Diary", "601", null);

        Notification shown = waitForNotifications(before + 1);
        assertEquals("Lakeside School", shadowOf(shown).getContentTitle().toString());
        assertEquals("Learn the multiplication tables of 12 and 13.", shadowOf(shown).getContentText().toString());
        ArrayList<com.pelroria.entity.Notification> kept = history();
        assertEquals(1, kept.size());
        assertEquals("Diary", kept.get(0).getType());
        // The diary is for the selected child: one more on the launcher's badge.
        assertEquals(unread + 1, launcherBadge());
        // The unread reminder is armed, repeating every alert interval (two hours by default).
        ShadowAlarmManager.ScheduledAlarm reminder = alarmOf(AlarmBroadcastReceiver.class);
        assertEquals(2 * 60 * 60 * 1000, reminder.interval);

        GuardianMainActivity opened = tap(shown);
        assertEquals(ParentEyeConstant.DIARY_FRAGMENT, opened.getIntent().getStringExtra("fragmentName"));
        assertEquals(601, opened.getIntent().getIntExtra("expandThisDiary", 0));
        assertTrue("the opened push leaves the history", history().isEmpty());
        StandIn.waitForAnswers();
    }

    @Test
    public void aPushShownUnderTheCountersLastIdIsKeptUnderThatId() {
        StandIn.signIn(StandIn.GUARDIAN);
        PushNotificationUtil.notificationNo = 20;  // as after twenty earlier pushes

        deliverPush("Diary", "601", null);

        StandIn.waitFor("the kept push", () -> !history().isEmpty());
        assertNotNull(shadowOf(notifications()).getNotification(20));
        assertEquals(20, history().get(0).getNotificationNo());
    }

    @Test
    public void eachTypeOfPushOpensItsScreen() {
        StandIn.signIn(StandIn.GUARDIAN);

        deliverPush("Message", "701", null);
        MessageDetailsActivity message = tap(waitForNotifications(1));
        assertEquals("readViaPush", message.getIntent().getStringExtra("readvia"));
        android.widget.ListView thread = message.findViewById(com.pelroria.main.R.id.message_thread_list);
        StandIn.waitFor("the message's thread", () -> thread.getAdapter() != null && thread.getAdapter().getCount() > 0);

        deliverPush("Notice", "4001", null);
        NoticeDetailsActivity notice = tap(waitForNotifications(2));
        assertEquals("Annual Sports Day", notice.selectedNotice.getSubject());

        deliverPush("Homework", "5001", null);
        HomeworkDetailsActivity homework = tap(waitForNotifications(3));
        assertNotNull(homework.getIntent().getSerializableExtra("homework"));

        deliverPush("FeeReminder", "9901", null);
        Notification fee = waitForNotifications(4);
        assertEquals("The fee of the second term for Anu Nair is due on the 10th.", shadowOf(fee).getContentText().toString());
        FeePaymentHome fees = tap(fee);
        assertNotNull(fees.getIntent().getSerializableExtra("studentFromSpinner"));

        // A class test's push carries its text; of a list of ids the first is fetched.
        deliverPush("Class_test", "9903,9904", "A unit test in Mathematics is on Friday.");
        Notification test = waitForNotifications(5);
        assertEquals("A unit test in Mathematics is on Friday.", shadowOf(test).getContentText().toString());
        assertEquals(ClassTestListing.class, tap(test).getClass());
    }

    @Test
    public void anEmployeeAttendancePushOpensTheAttendanceOfAnEmployeeWhoCanSwitch() {
        StandIn.signIn(StandIn.TEACHER);

        deliverPush("EmployeeAttendance", "9902", null);

        Notification shown = waitForNotifications(1);
        assertEquals("Your attendance of today was marked at 08:52 AM.", shadowOf(shown).getContentText().toString());
        // Only the four kinds of content are kept for the unread reminder.
        assertTrue(history().isEmpty());
        EmployeeAttendanceActivity attendance = tap(shown);
        assertNotNull(attendance);
    }

    @Test
    public void aPushWithoutItsReferenceIsNotFetchedNorShown() throws Exception {
        StandIn.signIn(StandIn.GUARDIAN);

        deliverPush("Diary", null, null);
        deliverPush("Diary", "not-a-number", null);
        deliverPush(null, "601", null);
        // A push for an item that does not reach the user is fetched, but the stand-in refuses it.
        deliverPush("Notice", "4002", null);

        StandIn.waitFor("the pushes handled", () -> true);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(history().isEmpty());
    }

    @Test
    public void aNewDeviceTokenIsSentToTheStandInForTheSignedInUser() throws Exception {
        StandIn.signIn(StandIn.GUARDIAN);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("device-token-1");

        SharedPreferences tokens = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        StandIn.waitFor("the token saved once the stand-in took it",
                () -> "device-token-1".equals(tokens.getString(MyFirebaseMessagingService.PROPERTY_REG_ID, null)));
        JSONObject device = new JSONObject(StandIn.read("/__stand-in/push/7001")).getJSONObject("device");
        assertEquals("device-token-1", device.getString("device_token"));
        assertEquals("AndroidFCM", device.getString("device_type"));
    }
}
