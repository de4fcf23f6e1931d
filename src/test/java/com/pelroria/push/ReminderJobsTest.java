package com.pelroria.push;

import static com.pelroria.push.PushJobsTest.alarmOf;
import static com.pelroria.push.PushJobsTest.deliverPush;
import static com.pelroria.push.PushJobsTest.history;
import static com.pelroria.push.PushJobsTest.notifications;
import static com.pelroria.push.PushJobsTest.tap;
import static com.pelroria.push.PushJobsTest.waitForNotification;
import static com.pelroria.push.PushJobsTest.waitForNotifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.pelroria.entity.Quote;
import com.pelroria.host.StandIn;
import com.pelroria.main.AlarmBroadcastReceiver;
import com.pelroria.main.DailyReminderBroadcastReceiver;
import com.pelroria.main.GuardianMainActivity;
import com.pelroria.main.MessageDetailsActivity;
import com.pelroria.main.QuoteDialogActivity;
import com.pelroria.main.R;
import com.pelroria.util.DBHelper;
import com.pelroria.util.ParentEyeConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The reminders the alarms bring (AlarmBroadcastReceiver: the latest unread push again;
 * DailyReminderBroadcastReceiver: the quote of the day or the re-engagement chain), fired as the
 * system fires an alarm: its PendingIntent is sent when its time has come.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    private static final long DAY_STEP = 24 * 60 * 60 * 1000;
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandIn.reset();
    }

    /** The system fires the alarm set for the receiver (a one-time alarm is gone once it fired). */
    private static void fire(Class<?> receiver) throws PendingIntent.CanceledException {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(receiver);
        assertTrue("no alarm for " + receiver.getSimpleName(), alarm != null);
        if (alarm.interval == 0) {
            ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUnreadPushIsShownAgainUntilItIsOpenedThenTheReminderStops() throws Exception {
        StandIn.signIn(StandIn.GUARDIAN);
        deliverPush("Message", "701", null);
        waitForNotifications(1);
        notifications().cancelAll();

        fire(AlarmBroadcastReceiver.class);

        Notification again = waitForNotification("Anu read very well in class today. Please keep up the reading at home.");
        assertEquals("Lakeside School", shadowOf(again).getContentTitle().toString());
        assertEquals(MessageDetailsActivity.class, tap(again).getClass());
        assertTrue(history().isEmpty());

        // Nothing unread is left: the alarm shows nothing and cancels itself.
        notifications().cancelAll();
        fire(AlarmBroadcastReceiver.class);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNull(alarmOf(AlarmBroadcastReceiver.class));
    }

    /** Waits for the school's quotes that sign-in loads into the phone's store. */
    private DBHelper quotesLoaded() {
        DBHelper store = new DBHelper(context);
        StandIn.waitFor("the school's quotes", () -> store.getQuoteForPushNotification().getQuote() != null);
        return store;
    }

    /** The phone has shown each of the school's quotes: only the re-engagement texts are left. */
    private void quotesShown() {
        DBHelper store = quotesLoaded();
        for (Quote quote = store.getQuoteForPushNotification(); quote.getQuote() != null; quote = store.getQuoteForPushNotification()) {
            store.deleteQuote(quote);
        }
    }

    @Test
    public void theSchoolsQuoteOfTheDayIsLoadedShownAndOpensWithItsAuthor() throws Exception {
        StandIn.signIn(StandIn.GUARDIAN);
        quotesLoaded();

        fire(DailyReminderBroadcastReceiver.class);

        String yeats = "Education is not the filling of a pail, but the lighting of a fire.";
        Notification shown = waitForNotification(yeats);
        assertEquals("Quote of the Day", shadowOf(shown).getContentTitle().toString());
        // The quote is today's now; the school's next one waits for the next day.
        assertEquals(yeats, new DBHelper(context).getQuoteForToday().getQuote());
        assertEquals("The roots of education are bitter, but the fruit is sweet.", new DBHelper(context).getQuoteForPushNotification().getQuote());

        GuardianMainActivity home = tap(shown);
        assertEquals(ParentEyeConstant.HOME_FRAGMENT, home.getIntent().getStringExtra("fragmentName"));
        QuoteDialogActivity dialog = StandIn.next(home);
        assertEquals(yeats, ((TextView) dialog.findViewById(R.id.quote_quote_textview)).getText().toString());
        assertEquals("- W. B. Yeats", ((TextView) dialog.findViewById(R.id.quote_author_textview)).getText().toString());
        dialog.findViewById(R.id.close_dialog).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutAQuoteTheReEngagementRemindersComeOneTwoAndThreeStepsApartThenStop() throws Exception {
        StandIn.signIn(StandIn.GUARDIAN);
        quotesShown();
        // Sign-in started the chain: the first reminder one step (the first order's frequency) away.
        long start = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm first = alarmOf(DailyReminderBroadcastReceiver.class);
        assertEquals(1, shadowOf(first.operation).getSavedIntent().getIntExtra("order", 0));
        assertTrue(Math.abs(first.triggerAtTime - (start + DAY_STEP)) < 5000);

        fire(DailyReminderBroadcastReceiver.class);

        Notification shown = waitForNotification("You haven't checked on your child for a while!");
        assertEquals("What happened??", shadowOf(shown).getContentTitle().toString());
        ShadowAlarmManager.ScheduledAlarm second = alarmOf(DailyReminderBroadcastReceiver.class);
        assertEquals(2, shadowOf(second.operation).getSavedIntent().getIntExtra("order", 0));
        assertTrue(Math.abs(second.triggerAtTime - (System.currentTimeMillis() + 2 * DAY_STEP)) < 5000);

        fire(DailyReminderBroadcastReceiver.class);
        waitForNotification("Its been a while since we saw you!");
        fire(DailyReminderBroadcastReceiver.class);
        waitForNotification("ParentEye is waiting for you !");
        ShadowAlarmManager.ScheduledAlarm fourth = alarmOf(DailyReminderBroadcastReceiver.class);
        assertEquals(4, shadowOf(fourth.operation).getSavedIntent().getIntExtra("order", 0));
        assertTrue(Math.abs(fourth.triggerAtTime - (System.currentTimeMillis() + 3 * DAY_STEP)) < 5000);

        // The fourth repeats the third and ends the chain.
        notifications().cancelAll();
        fire(DailyReminderBroadcastReceiver.class);
        waitForNotification("ParentEye is waiting for you !");
        assertNull(alarmOf(DailyReminderBroadcastReceiver.class));
    }

    @Test
    public void aPushSinceTheLastReminderHoldsTheNextOneBackOnce() throws Exception {
        StandIn.signIn(StandIn.GUARDIAN);
        quotesShown();
        deliverPush("Diary", "601", null);
        waitForNotifications(1);

        fire(DailyReminderBroadcastReceiver.class);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // The chain waits for the guardian to open the app again, which starts it anew (and loads the
        // school's quotes again, as the phone has none left).
        assertNull(alarmOf(DailyReminderBroadcastReceiver.class));
        StandIn.next(StandIn.launch());
        quotesLoaded();
        fire(DailyReminderBroadcastReceiver.class);
        waitForNotification("Education is not the filling of a pail, but the lighting of a fire.");
    }
}
