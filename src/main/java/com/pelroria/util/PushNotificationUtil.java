/*
 * Turns an incoming push payload into a posted system notification, a launcher badge update, a
 * stored copy and a reminder alarm. showNotification parses the payload by action, builds the
 * intent, custom views and builder, and then posts either at once or, for articles, after
 * loadImageFromURL has fetched a picture. It then advances the static counter that supplies
 * notification ids. Posting needs the "default" channel, which initChannels creates first on API
 * 26 and above. The builder and manager are instance fields so the image task can finish the post
 * later, while storeUserRegistraionID separately sends this device's token to the server.
 */
package com.pelroria.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Notification;
import com.pelroria.main.AlarmBroadcastReceiver;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushNotificationUtil {

    /**
     * Every posted notification joins this group key, so the system can bundle them together.
     */
    static final String GROUP_KEY_GUEST = "group_key_guest";

    /**
     * Static, so every instance draws ids from one sequence; showNotification cycles it through 0
     * to 20, giving 21 ids before an earlier one is reused.
     */
    public static int notificationNo = 0;
    Boolean test;
    /**
     * Set by showNotification and read again by loadImageFromURL when its download ends, so at
     * that point it must still hold the builder for the article being posted.
     */
    NotificationCompat.Builder noti;
    /**
     * Assigned in showNotification before any post; the image task also posts through it.
     */
    NotificationManager mNotificationManager;

    /**
     * Registers this device for pushes: the token is "PE/" followed by the Android ID, sent with
     * the current user id and the type "AndroidMQTT". Both callbacks are empty, so the server's
     * reply or error is ignored and nothing is retried.
     */
    public void storeUserRegistraionID(Context applicationconext) {
        String deviceToken, androidDeviceId;
        androidDeviceId = Settings.Secure.getString(applicationconext
                .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

         deviceToken = "PE/" + androidDeviceId;

        ParentEyeDataInterface event = new ParentEyeDataInterface() {

            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        Map<String, String> registerDetails = new HashMap<String, String>();
        ParentEyeDataProvider provider1 = new ParentEyeDataProvider(event);
        CommonService commonService =new CommonService();
        registerDetails.put("DeviceDetails[userId]", commonService.getCurrentUserId(applicationconext)+"");
        registerDetails.put("DeviceDetails[deviceToken]", deviceToken);
        registerDetails.put("DeviceDetails[deviceType]", "AndroidMQTT");
        provider1.doPostRequest(applicationconext, "https://app.schoolnotify.example/index.php/deviceApi/deviceDetails", registerDetails);
    }

    /**
     * Parses the payload, updates the badge and posts the notification, and for four types also
     * saves it and schedules reminders. The action picks the parser: five message-like actions use
     * one parser, four result-like ones another, and anything else falls back to a third.
     */
    public void showNotification(final Context context, String response, String action) {

        SharedPreferences prefs = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);

        JSONUtil jsonUtil = new JSONUtil();

        Notification notification;

        if (action.equals("Message") || action.equals("Diary") || action.equals("Notice") ||
                action.equals("Homework") || action.equals("Greetings")){
            notification = jsonUtil.grabNotificationFromResponse(response);
        }
        else if (action.equals("Class_test") || action.equals("Exam_timetable") || action.equals("Mark_entry") || action.equals("Article")) {
            notification = jsonUtil.grabOtherNotificationFromResponse(response, action);
        }
        else {
            notification = jsonUtil.getNotifiactionFromResponse(response);
        }

        Intent newIntent = new Intent(context, PushNotificationDirector.class);
        newIntent.putExtra("notification", notification);
        // A unique action per call makes each Intent distinct, so the PendingIntent below, which
        // always uses request code 0 with FLAG_UPDATE_CURRENT, does not overwrite the extras of a
        // notification still on screen.
        newIntent.setAction(Long.toString(System.currentTimeMillis()));

        //applying badge counts
        String currentUserType = prefs.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        // The stored count is read and shown plus one; this method does not write the increased
        // value back.
        int badgeCount = prefs.getInt(ParentEyeConstant.BADGE_COUNT_IN_LAUNCHER, 0);
        int selectedStudentId = prefs.getInt("selected_student_id_1", 0);


        // Guardians get a badge only for messages and for diaries about the currently selected
        // student; any other user type gets one for every notification.
        if (currentUserType.equals("Guardian")) {
            if (notification.getType().equals("Message")) {
                ShortcutBadger.applyCount(context, badgeCount + 1);
            } else if (notification.getType().equals("Diary")) {
                if (notification.getStudentId() == selectedStudentId) {
                    //only current selected student...

                    ShortcutBadger.applyCount(context, badgeCount + 1);
                }
            }
        } else {
            //other user types: count for all actions
            ShortcutBadger.applyCount(context, badgeCount + 1);
        }

        String contentBody = notification.getTitle();
        // A 60-character title becomes its first 50 characters plus "...", 53 in all; FeeReminder
        // and EmployeeAttendance titles keep their full length.
        if (contentBody.length() > 50 && !(notification.getType().equals("FeeReminder")) && !(notification.getType().equals("EmployeeAttendance"))) {
            contentBody = contentBody.substring(0, 50);
            contentBody += "...";
        }

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(notification.getSchoolName());
        bigStyle.bigText(contentBody);
        bigStyle.setSummaryText(notification.getFrom());
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        try {
            // Clears any daily notifications so a real push takes their place; a failure here is
            // only logged and does not stop the post.
            mNotificationManager.cancel(ParentEyeConstant.DAILY_NOTIFICATION_ID);
            mNotificationManager.cancel(ParentEyeConstant.FIXED_DAILY_NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification_custom_layout_big);
        RemoteViews remoteViews_collapsed = new RemoteViews(context.getPackageName(), R.layout.push_notification_custom_layout);
        // The drawable must be a BitmapDrawable or the cast fails; its bitmap fills the left icon
        // of both custom layouts.
        BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(setIconForNotification(context.getResources().getString(R.string.app_name)));
        remoteViews_collapsed.setTextViewText(R.id.school_name, notification.getSchoolName());
        remoteViews_collapsed.setTextViewText(R.id.content, notification.getTitle());
        remoteViews_collapsed.setImageViewBitmap(R.id.icon_left, bd.getBitmap());
        remoteViews_collapsed.setTextViewText(R.id.parenteye_from_name, notification.getFrom());
        remoteViews_collapsed.setTextViewText(R.id.parenteye_title_one, context.getResources().getString(R.string.app_name));

        remoteViews.setTextViewText(R.id.parenteye_title_one, context.getResources().getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.parenteye_from_name, notification.getFrom());
        remoteViews.setImageViewBitmap(R.id.icon_left, bd.getBitmap());
        remoteViews.setTextViewText(R.id.school_name, notification.getSchoolName());
        remoteViews.setTextViewText(R.id.content, notification.getTitle());

        // On API 26 and above the "default" channel must exist before the builder below uses that
        // id.
        initChannels(context);

        noti = new NotificationCompat.Builder(context, "default")
                .setContentIntent(contentIntent)
                .setSmallIcon(setIcon(context.getResources().getString(R.string.app_name)))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setTicker(notification.getSchoolName())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(notification.getSchoolName())
                .setContentText(notification.getTitle())
                .setContentInfo(context.getResources().getString(R.string.app_name))
                .setGroup(GROUP_KEY_GUEST)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.livewire));


        // Articles are posted later from loadImageFromURL with a picture style instead of the
        // custom views; every other action is posted now.
        if (action.equalsIgnoreCase("Article")) {
            String imageURL = notification.getImageURL();
            new loadImageFromURL(context).execute(imageURL);
        } else {
            noti.setCustomContentView(remoteViews_collapsed)
                    .setCustomBigContentView(remoteViews);

            android.app.Notification notificationWithImage = noti.build();
            mNotificationManager.notify(notificationNo, notificationWithImage);
        }
        // Kept because the counter moves next: after id 20 it returns to 0, otherwise it rises by
        // one.
        int postedNo = notificationNo;
        if (notificationNo == 20) {
            notificationNo = 0;
        } else {
            notificationNo++;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("push_notification_preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPEditor = sharedPreferences.edit();
        // This flag lives in a separate preference file from the saved list and records that a
        // push arrived.
        sharedPEditor.putBoolean(ParentEyeConstant.IS_PUSH_NOTIFIED, true);
        sharedPEditor.commit();

        // Only these four types are stored for the in-app list and restart the reminder alarm.
        if (notification.getType().equals("Notice") || notification.getType().equals("Diary") ||
                notification.getType().equals("Message") || notification.getType(). equals("Homework")) {
            // The counter has already been advanced, so this records the id taken before that.
            notification.setNotificationNo(postedNo);
            notification.setRead(false);

            if(notification.getType().equals("Diary")){
                Diary diaryTemp=(Diary) notification.getDiary();

                // An empty recipient string is replaced by null, so Gson leaves the field out of
                // the saved JSON.
                if(diaryTemp.getRecipientDetails().equals("")){
                    diaryTemp.setRecipientDetails(null);
                    notification.setDiary(diaryTemp);
                }
                else{
                    notification.setDiary(diaryTemp);
                }
            }

            // The saved list is one JSON array in user_preference_1; an empty string means nothing
            // saved yet, and the new item is appended at the end, so here the array only grows.
            String saveNotificatiosn = prefs.getString("notificationArray", "");

            ArrayList<Notification> notificationToSave = new ArrayList<>();

            if (!saveNotificatiosn.equals("")) {

                Gson gson = new Gson();

                Type listType = new TypeToken<ArrayList<Notification>>() {
                }.getType();

                notificationToSave = gson.fromJson(saveNotificatiosn, listType);
            }

            SharedPreferences.Editor sharedpreferencesEditor = prefs.edit();

            notificationToSave.add(notification);

            Gson gson = new Gson();

            String listString = gson.toJson(notificationToSave);

            sharedpreferencesEditor.putString("notificationArray", listString);
            sharedpreferencesEditor.commit();

            startAlarmBroadcastReceiver(context, notification);
        }
    }

    /**
     * Maps the app name string resource to the small status bar icon; an unmatched name falls back
     * to ic_launcher.
     */
    private int setIcon(String appName) {

        if (appName.equalsIgnoreCase(ParentEyeConstant.PARENTEYE_APP_NAME))
            return R.drawable.ic_launcher_new;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.RAJAH_APP_NAME))
            return R.drawable.ic_rajah_push;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.SREEMAHARSHI_APP_NAME))
            return R.drawable.mahrashi_push;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.VIDYACOUNCIL_APP_NAME))
            return R.drawable.vidyacouncil_push;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.IPS_POONOOR_APP_NAME))
            return R.drawable.ips_push;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.TIME_DIARY_APP_NAME))
            return R.drawable.time_diary_push_new;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.PEEVEES_APP_NAME))
            return R.drawable.ic_launcher_peevees;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.EXCEL_APP_NAME))
            return R.drawable.ic_launcher_excel;

        else
            return R.drawable.ic_launcher;
    }

    /**
     * Same app-name lookup as setIcon but returning the launcher drawable drawn inside the custom
     * layouts; several names map to different images in the two tables.
     */
    private int setIconForNotification(String appName) {

        if (appName.equalsIgnoreCase(ParentEyeConstant.PARENTEYE_APP_NAME))
            return R.drawable.ic_launcher_new;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.RAJAH_APP_NAME))
            return R.drawable.ic_launcher_rajah;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.SREEMAHARSHI_APP_NAME))
            return R.drawable.ic_launcher_sreemaharshi;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.VIDYACOUNCIL_APP_NAME))
            return R.drawable.ic_launcher_vidya;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.IPS_POONOOR_APP_NAME))
            return R.drawable.ic_launcher_ips;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.TIME_DIARY_APP_NAME))
            return R.drawable.ic_launcher_timediary;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.PEEVEES_APP_NAME))
            return R.drawable.ic_launcher_peevees;

        else if (appName.equalsIgnoreCase(ParentEyeConstant.EXCEL_APP_NAME))
            return R.drawable.ic_launcher_excel;

        else
            return R.drawable.ic_launcher;
    }

    /**
     * Downloads the article image off the main thread, then builds and posts the notification from
     * the shared builder on the main thread.
     */
    private class loadImageFromURL extends AsyncTask<String, Void, Bitmap> {

        Context ctx;
        int postedNo = notificationNo;

        private loadImageFromURL(Context context) {
            this.ctx = context;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // A bad URL, network error or undecodable stream leaves null, which onPostExecute
            // treats as no picture.
            Bitmap bitmap = null;
            try {
                URL url = new URL(args[0]);
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                // Without a bitmap the notification is still posted, just without the picture
                // style.
                if (result != null) {
                    NotificationCompat.BigPictureStyle bpStyle = new NotificationCompat.BigPictureStyle().bigPicture(result);
                    noti.setStyle(bpStyle);
                }

                android.app.Notification notificationWithImage = noti.build();
                mNotificationManager.notify(postedNo, notificationWithImage);
                // This runs after showNotification has already advanced the counter, so it posts
                // under the id taken when the task was created.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules repeating reminders delivered to AlarmBroadcastReceiver, using the interval saved
     * in push_notification_preference.
     */
    public static void startAlarmBroadcastReceiver(Context context, Notification notification) {

        SharedPreferences preferences = context.getSharedPreferences("push_notification_preference", Context.MODE_PRIVATE);
        // The stored interval is in seconds: the default 7200 becomes 7,200,000 ms, two hours, and
        // a stored 0 turns reminders off.
        int timeInterval = preferences.getInt(ParentEyeConstant.ALERT_INTERVAL, 7200) * 1000;

        if (timeInterval == 0) {
            return;
        }

        Intent _intent = new Intent(context, AlarmBroadcastReceiver.class);

        // The fixed request code and flags always yield the same PendingIntent, so each call
        // replaces the earlier alarm. Every new notification pushes the first reminder a full
        // interval from now.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                ParentEyeConstant.ALARM_BROAD_CAST_REQUEST_CODE, _intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP wakes the device for each reminder, measured against wall-clock time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInterval, timeInterval, pendingIntent);
    }

    /**
     * Creates the "default" channel with the bundled sound; below API 26 channels do not exist, so
     * nothing is done.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.livewire);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("default",
                "Channel name",
                NotificationManager.IMPORTANCE_DEFAULT);

        AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        channel.setDescription("Channel description");

        // Android applies a channel's sound only when the channel is first created; later calls
        // with the same id keep the first settings.
        channel.setSound(soundUri, att);

        notificationManager.createNotificationChannel(channel);
    }
}
