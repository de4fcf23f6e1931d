/*
 * Receives Google Cloud Messaging pushes, reads the notification type and reference id from the
 * intent extras, fetches the full detail from the server and passes the reply to
 * PushNotificationUtil to show a notification. onReceive chooses between two
 * fetchAndShowNotification overloads: the four-argument one for Class_test, Exam_timetable,
 * Mark_entry and Article, which carries the pushed text into the detail, and the three-argument
 * one for every other type. Both overloads, and the generic path of onReceive, send a log record
 * through CommonService.logService. The context field is set in onReceive and read later by the
 * asynchronous callbacks, so onReceive must run before either overload is called.
 */
package com.pelroria.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.PushNotificationUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import org.json.JSONObject;

public class GcmBroadcastReciever extends BroadcastReceiver {

    public static final int NOTIFICATION_ID = 1;
    /**
     * Holds the extras of the most recent intent; onReceive reads every payload field from it.
     */
    Bundle extras;
    public NotificationManager myNotificationManager;
    /**
     * Stored by onReceive so the network callbacks, which run after onReceive has returned, can
     * show the notification and read the auth key.
     */
    private Context context;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("gcm_debug", "PushReceiver onReceive called");
        try {
            this.context = context;
            extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
				/*
				 * Filter messages based on message type. Since it is likely that GCM will be
				 * extended in the future with new message types, just ignore any message types you're
				 * not interested in, or that you don't recognize. 
				 */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.i("gcm_debug", "Message send error");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.i("gcm_debug", "Message deleted");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.i("gcm_debug", "Message received : " + extras.toString());
                }
            }
            // Stays 0 when the reference id can't be parsed, and that 0 keeps the generic fetch
            // below from running.
            int ContentReferenceId = 0;
            SharedPreferences preferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            // The signed-in user's id; 0 means none is stored, and the generic path then skips the
            // fetch.
            int userId = preferences.getInt("id", 0);
            // These four types may carry several comma-separated ids and only the first is used,
            // so "42,43" gives 42. The pushed text travels with it, and the early return means
            // this path sends no onReceive log entry.
            if (extras.getString("notificationContentType").equals("Class_test")
                    || extras.getString("notificationContentType").equals("Exam_timetable")
                    || extras.getString("notificationContentType").equals("Mark_entry")
                    || extras.getString("notificationContentType").equals("Article")) {
                String notification_content = extras.getString("notificationContent");
                String contentReferenceId = extras.getString("notificationContentReferenceId").split(",")[0];
                String NotificationContentType = extras.getString("notificationContentType");
                // A non-numeric first id throws here and is caught by the outer handler, so
                // nothing is fetched or logged.
                fetchAndShowNotification(Integer.parseInt(contentReferenceId), NotificationContentType, userId, notification_content);
                return;
            }
            String strContentReferenceId = extras.getString("notificationContentReferenceId");
            String ContentType = extras.getString("notificationContentType");
            // An id that doesn't parse clears the type, so the check below fails and only the log
            // call runs. For example "abc" leaves the id at 0 and the type null.
            try {
                ContentReferenceId = Integer.parseInt(strContentReferenceId);
            } catch (Exception e) {
                ContentType = null;
            }
            //fetch notification detail from api
            Log.i("ContentReferenceId", String.valueOf(ContentReferenceId));
            Log.i("ContentType", String.valueOf(ContentType));
            Log.i("userId", String.valueOf(userId));
            // A fetch needs all three: a positive id, a stored user and a type.
            if (ContentReferenceId > 0 && userId > 0 && ContentType != null) {
                fetchAndShowNotification(ContentReferenceId, ContentType, userId);
            }
            // The log record is sent whether or not a fetch started; a cleared type is written as
            // the text "null".
            CommonService cs = new CommonService();
            JSONObject logParams = new JSONObject();
            try {
                logParams.put("jwt_token", cs.getUserAuthKey(context));
                logParams.put("user_id", String.valueOf(userId));
                logParams.put("content_id", String.valueOf(ContentReferenceId));
                logParams.put("content_type", String.valueOf(ContentType));
            } catch (Exception e) {
                Log.e("GCMBroadcastReciever", "onReceive: " , e);
            }
            cs.logService(context, "GCMBroadcastReciever - onRecieve", logParams, true);
        }catch (Exception ex){
            Log.e("Exception", "gcm_error", ex);
        }

    }

    /**
     * Builds the request URL from the type, id and user, sends it without waiting, and shows the
     * whole reply text as the notification when it holds a notificationDetails key. The callback
     * runs after this method returns and uses the context field.
     */
    public void fetchAndShowNotification(final int ContentReferenceId, final String ContentType, final int userId) {
        final CommonService cs = new CommonService();
        ParentEyeDataInterface notificationInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                try {

                    JSONObject responseObject = new JSONObject(response);
                    // A reply without notificationDetails shows nothing but is still logged below.
                    if (responseObject.has("notificationDetails")) {
                        PushNotificationUtil pushNotificationUtil = new PushNotificationUtil();
                        pushNotificationUtil.showNotification(context, response, ContentType);
                    }
                    JSONObject logParams = new JSONObject();
                    try {
                        logParams.put("jwt_token", cs.getUserAuthKey(context));
                        // The full parsed reply is logged here, not only the detail object.
                        logParams.put("notification_details", responseObject);
                        logParams.put("user_id", String.valueOf(userId));
                        logParams.put("content_type", String.valueOf(ContentType));
                    } catch (Exception e) {
                        Log.e("GCMBroadcastReciever", "onReceive: " , e);
                    }
                    cs.logService(context, "GCMBroadcastReciever - fetchAndShowNotification", logParams, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("notificationError", "");
            }

        };
        String apiUrl;
        // Message, Diary, Notice, Homework and Greetings use the grabNotification path; every
        // other type uses the notificationDetailsV2 path.
        if (ContentType.equals("Message") || ContentType.equals("Diary") || ContentType.equals("Notice") || ContentType.equals("Homework") || ContentType.equals("Greetings")) {
            apiUrl = "https://app.schoolnotes.example/index.php/schoolApi/grabNotification/notificationContentDataId/" + ContentReferenceId + "/notificationContentType/" + ContentType + "/userId/" + userId;
        } else {
            apiUrl = "https://app.schoolnotes.example/index.php/schoolApi/notificationDetailsV2/notificationContentDataId/" + ContentReferenceId + "/notificationContentType/" + ContentType + "/userId/" + userId;
        }
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(notificationInterface, 30000, 0);
        parentEyeDataProvider.doGetRequest(context, apiUrl);
    }

    /**
     * Always requests the notificationDetailsV2 path, and unlike the other overload passes on only
     * the inner notificationDetails object, with the pushed text added under "content".
     */
    public void fetchAndShowNotification(final int ContentReferenceId, final String ContentType, final int userId, String body) {
        final String content = body;
        final CommonService cs = new CommonService();
        ParentEyeDataInterface notificationInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                try {
                    // Starts empty so the log below still has an object when the reply lacks
                    // notificationDetails.
                    JSONObject responseObject = new JSONObject();
                    JSONObject notificationDetails = new JSONObject(response);
                    if (notificationDetails.has("notificationDetails")) {
                        responseObject = notificationDetails.getJSONObject("notificationDetails");
                        // put changes the object taken from the reply, so the logged object also
                        // carries the pushed content.
                        responseObject.put("content", content);
                        Gson gson = new Gson();
                        String jsonInString = gson.toJson(responseObject);
                        PushNotificationUtil pushNotificationUtil = new PushNotificationUtil();
                        pushNotificationUtil.showNotification(context, jsonInString, ContentType);
                    }
                    JSONObject logParams = new JSONObject();
                    try {
                        logParams.put("jwt_token", cs.getUserAuthKey(context));
                        logParams.put("notification_details", responseObject);
                        logParams.put("user_id", String.valueOf(userId));
                        logParams.put("content_type", String.valueOf(ContentType));
                    } catch (Exception e) {
                        Log.e("GCMBroadcastReciever", "onReceive: " , e);
                    }
                    cs.logService(context, "GCMBroadcastReciever - fetchAndShowNotification", logParams, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("notificationError", "error_response", error);
            }

        };
        String apiUrl;
        apiUrl = "https://app.schoolnotes.example/index.php/schoolApi/notificationDetailsV2/notificationContentDataId/" + ContentReferenceId + "/notificationContentType/" + ContentType + "/userId/" + userId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(notificationInterface, 30000, 0);
        parentEyeDataProvider.doGetRequest(context, apiUrl);
    }
}
