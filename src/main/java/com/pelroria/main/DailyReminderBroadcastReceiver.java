/*
 * Handles the alarm broadcast that drives daily reminder notifications. On each receipt it
 * promotes a pending push-notification quote to today's quote, or deletes today's quote when none
 * is pending. Unless the push flag in preferences is set, it then either shows the promoted quote
 * or follows a staged follow-up chain. The chain reads an "order" extra, shows a fixed quote
 * picked by that order, and schedules the next alarm with order + 1 after a delay built from
 * per-order frequencies in days. The scheduling helper cancels the existing alarm for the shared
 * request code first, and the push flag is reset to false at the end of every receipt.
 */
package com.pelroria.main;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelroria.entity.Notification;
import com.pelroria.entity.Quote;
import com.pelroria.service.CommonService;
import com.pelroria.util.DBHelper;
import com.pelroria.util.ParentEyeConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DailyReminderBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		int order = 0;
		SharedPreferences sharedPreference;
		Quote quote;
		DBHelper dbHelper = new DBHelper(context);
		SharedPreferences pushPreference;

		NotificationManager mNotificationManager;

		sharedPreference = context.getSharedPreferences(
				"user_preference_1", Context.MODE_PRIVATE);
		pushPreference = context.getSharedPreferences("push_notification_preference", Context.MODE_PRIVATE);
		
		// get quote for push notification
		boolean isQuoteAvailable = false;
		quote = dbHelper.getQuoteForPushNotification();
		// A pending quote counts as available only when its text is non-null and non-empty; the
		// old "Today" quote is deleted before the new one takes that status.
		if (quote.getQuote() != null && !quote.getQuote().equals("")) {
			isQuoteAvailable = true;
			dbHelper.deleteQuote(dbHelper.getQuoteForToday());
			quote.setStatus("Today");
			dbHelper.updateStatus(quote);
		} else {
			// With no pending quote, the current "Today" quote is fetched and deleted.
			quote = dbHelper.getQuoteForToday();
			dbHelper.deleteQuote(quote);
		}
		// Order stays 0 when the extra is absent; alarms scheduled below always carry an order of
		// 1 or more.
		if (intent.hasExtra("order")) {
			Bundle b = intent.getExtras();
			order = b.getInt("order");
			intent.removeExtra("order");
		}
		// This flag gates all notification work below and is cleared at the end whatever path
		// runs.
		boolean isNotificationPushed = pushPreference.getBoolean(ParentEyeConstant.IS_PUSH_NOTIFIED, false);
		ArrayList<Notification> notifications = new Gson().fromJson(sharedPreference.getString("notificationArray", ""), new TypeToken<ArrayList<Notification>>(){}.getType());
		if(!isNotificationPushed) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (isQuoteAvailable) {
				try {
					// Removes any fixed follow-up notification so the fresh daily quote replaces
					// it.
					mNotificationManager.cancel(ParentEyeConstant.FIXED_DAILY_NOTIFICATION_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Notification dailyReminderNotification = new Notification();

				dailyReminderNotification
						.setNotificationNo(ParentEyeConstant.DAILY_NOTIFICATION_ID);
				dailyReminderNotification.setType("dailyReminder");
				dailyReminderNotification.setFrom("ParentEye");
				int selectedStudentId = sharedPreference.getInt("selected_student_id_1", 0);
				dailyReminderNotification.setStudentId(selectedStudentId);
				dailyReminderNotification.setTitle(quote
						.getQuote());
				dailyReminderNotification.setUserRoleId(sharedPreference.getInt(
						"current_userrole_id_1", 0));
				dailyReminderNotification
						.setSchoolName("Quote of the Day");
				dailyReminderNotification.setQuote(quote);
				new CommonService()
						.showNotification(context, dailyReminderNotification);
			} else {
				// Order 0 with no pending quote shows nothing and only schedules the first
				// follow-up alarm, which carries order 1.
				if (order == 0) {
					startFixedPushNotification(context, order);
				} else {
					try {
						try {
							mNotificationManager.cancel(ParentEyeConstant.DAILY_NOTIFICATION_ID);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Quote quoteObject = new Quote(); 
						
						// Orders above 3 reuse the "third_order" status, so the last stage repeats
						// the third fixed quote.
						if(order==1) {
							quoteObject.setStatus("first_order");
						} else if(order==2) {
							quoteObject.setStatus("second_order");
						} else if(order==3) {
							quoteObject.setStatus("third_order");
						} else {
							quoteObject.setStatus("third_order");
						}
						Quote q = dbHelper.getFixedQuoteForPushNotification(quoteObject);
				
						Notification dailyReminderNotification = new Notification();
		
						dailyReminderNotification
								.setNotificationNo(ParentEyeConstant.FIXED_DAILY_NOTIFICATION_ID);
						int selectedStudentId = sharedPreference.getInt("selected_student_id_1", 0);
						dailyReminderNotification.setStudentId(selectedStudentId);
						dailyReminderNotification.setType("dailyReminder");
						dailyReminderNotification.setFrom("ParentEye");
						dailyReminderNotification.setTitle(q
								.getQuote());
						dailyReminderNotification.setUserRoleId(sharedPreference.getInt(
								"current_userrole_id_1", 0));
						dailyReminderNotification
								.setSchoolName("What happened??");
						dailyReminderNotification.setQuote(q);
						new CommonService()
								.showNotification(context, dailyReminderNotification);
						// Schedules the next stage; once order is past 3 this cancels the alarm
						// instead, ending the chain.
						startFixedPushNotification(context, order);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// commit writes synchronously, so the cleared flag is stored before the receiver returns.
		SharedPreferences.Editor editor = pushPreference.edit();
		editor.putBoolean(ParentEyeConstant.IS_PUSH_NOTIFIED, false);
		editor.commit();
	}

	/**
	 * The alarm is found by component and request code; extras such as "order" play no part in
	 * matching, so this reaches the alarm set in startFixedPushNotification.
	 */
	public void cancelDailyReminderBroadcast(Context context) {
		Intent intent = new Intent(context,
				DailyReminderBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				ParentEyeConstant.DAILY_REPEATING_BROAD_CAST_REQUEST_CODE,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		// Cancelling the PendingIntent as well as the alarm means a later getBroadcast creates a
		// new one carrying the new extras.
		pendingIntent.cancel();
	}

	public void startFixedPushNotification(Context context, int order) {
		
		// Clears the pending alarm first: the one below is built without FLAG_UPDATE_CURRENT, which would
		// otherwise hand back the existing PendingIntent with its old "order" extra.
		cancelDailyReminderBroadcast(context);
		String firstOrderKey =  ParentEyeConstant.FIRST_ORDER_FREQUENCY;
		String secondOrderKey =  ParentEyeConstant.SECOND_ORDER_FREQUENCY;
		String thirdOrderKey = ParentEyeConstant.THIRD_ORDER_FREQUENCY;
		int firstOrderFrequency = 0;
		int secondOrderFrequency = 0;
		int thirdOrderFrequency = 0;
		long triggerTime = 0;
		SharedPreferences preferences = context.getSharedPreferences("push_notification_preference", Context.MODE_PRIVATE);
		// Frequencies are in days, and the defaults 1, 2 and 3 apply when nothing is stored.
		firstOrderFrequency = preferences.getInt(firstOrderKey, 1);
		secondOrderFrequency = preferences.getInt(secondOrderKey, 2);
		thirdOrderFrequency = preferences.getInt(thirdOrderKey, 3);
		// A zero in any of the three frequencies disables scheduling entirely, leaving the alarm
		// cancelled.
		if(firstOrderFrequency!=0&&secondOrderFrequency!=0&&thirdOrderFrequency!=0){
		
			// For example, order 0 gives nextOrder 1 and uses the first frequency, order 1 uses
			// the second, and order 2 or more uses the third.
			int nextOrder = order + 1;
			if (nextOrder == 1) {
				// Delay in milliseconds in long arithmetic, e.g. a frequency of 2 gives 2 * 24 * 60
				// * 60 * 1000 = 172,800,000.
				triggerTime = firstOrderFrequency * 24L * 60 * 60 * 1000;
			} else if (nextOrder == 2) {
				triggerTime = secondOrderFrequency * 24L * 60 * 60 * 1000;
			} else {
				triggerTime = thirdOrderFrequency * 24L * 60 * 60 * 1000;
			}
			// Order 3 still schedules order 4 after the third frequency. When order 4 arrives, it
			// shows the third fixed quote and then takes the else branch, so no further alarm is
			// set.
			if (order <= 3) {
				Intent intent = new Intent(context,
						DailyReminderBroadcastReceiver.class);
				intent.putExtra("order", nextOrder);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context,
						ParentEyeConstant.DAILY_REPEATING_BROAD_CAST_REQUEST_CODE,
						intent, PendingIntent.FLAG_IMMUTABLE);
	
				// Get the AlarmManager service
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// One-shot alarm measured from the wall clock, which wakes the device; each stage
				// re-arms the next from onReceive.
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
						+ triggerTime, pendingIntent);
			} else {
				cancelDailyReminderBroadcast(context);
			}
		}
	}
}
