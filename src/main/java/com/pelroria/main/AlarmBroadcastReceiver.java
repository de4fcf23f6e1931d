/*
 * Runs when the alarm aimed at this receiver fires. It posts the last stored notification again,
 * or cancels the alarm when none are stored. onReceive parses the notification list saved as JSON
 * in preferences and clears earlier system notifications. It then rebuilds the last entry's
 * payload as its concrete class and hands it to CommonService.showNotification.
 * cancelAlarmBroadcast recreates the matching PendingIntent so the alarm stops firing.
 */
package com.pelroria.main;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelroria.entity.Diary;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Message;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Notification;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String json = sharedPreferences.getString("notificationArray", "");

        // The TypeToken keeps the generic element type, so Gson builds a list of Notification
        // objects rather than untyped maps.
        Type type = new TypeToken<ArrayList<Notification>>() {   }.getType();
        ArrayList<Notification> arrayList = gson.fromJson(json, type);

        if (arrayList != null && arrayList.size() >= 1) {

            Notification notification = arrayList.get(arrayList.size() - 1);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            // getActiveNotifications exists only from API 23. The previous copy of this
            // notification is cancelled by its number only when anything is active.
            if (Build.VERSION.SDK_INT >= 23) {
                if (notificationManager.getActiveNotifications().length > 0) {
                    notificationManager.cancel(notification.getNotificationNo());
                }
            }

            // The two fixed ids are cancelled in separate try blocks, so a failure on the first
            // does not skip the second.
            try {
                notificationManager.cancel(ParentEyeConstant.DAILY_NOTIFICATION_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                notificationManager.cancel(ParentEyeConstant.FIXED_DAILY_NOTIFICATION_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CommonService service = new CommonService();
            Type type1 = null;

            // Each case turns the payload into a JSON tree and parses it back through its Type
            // token, so the object handed on is an instance of that class. Types other than these
            // four pass through unchanged.
            switch (notification.getType()) {
                case "Message":

                    type1 = new TypeToken<Message>() {   }.getType();
                    Message message = (Message) gson.fromJson(gson.toJsonTree(notification.getMessage()).getAsJsonObject(), type1);
                    notification.setMessage(message);

                    break;

                case "Notice":
                    type1 = new TypeToken<Notice>() {   }.getType();
                    Notice notice = (Notice) gson.fromJson(gson.toJsonTree(notification.getNotice()).getAsJsonObject(), type1);
                    notification.setNotice(notice);

                    break;

                case "Diary":

                    type1 = new TypeToken<Diary>() {   }.getType();
                    Diary diary = (Diary) gson.fromJson(gson.toJsonTree(notification.getDiary()).getAsJsonObject(), type1);
                    notification.setDiary(diary);

                    break;

                case "Homework":

                    type1 = new TypeToken<Homework>() {   }.getType();
                    Homework homework = (Homework) gson.fromJson(gson.toJsonTree(notification.getHomework()).getAsJsonObject(), type1);
                    notification.setHomework(homework);
                    break;
            }


            service.showNotification(context, notification);

        } else {
            // A missing or empty stored list means there is nothing to show, so the alarm is
            // stopped.
            cancelAlarmBroadcast(context);
        }
    }

    /**
     * The PendingIntent matches the scheduled one only if the request code and the target
     * component are the same, so these must stay in step with where the alarm is set. Cancelling
     * both the alarm and the PendingIntent stops further deliveries.
     */
    public void cancelAlarmBroadcast(Context context) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ParentEyeConstant.ALARM_BROAD_CAST_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
}
