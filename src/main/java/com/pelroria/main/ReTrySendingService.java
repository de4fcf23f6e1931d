/*
 * Resends messages and diary entries that were saved as Active requests in the local database. It
 * sends them one at a time, working from the end of the loaded list toward its start.
 * onStartCommand loads the list, broadcasts a close-screen action and calls callSendApi, which
 * posts the request at index i to the message or diary endpoint. A success deletes the row and
 * moves on through terminateService. A failure marks the row Failed, drops it from the list
 * through callErrorDialog and sends the next one. The fields i, count, paramsArray, contentStr and
 * subjectStr are shared by these callbacks, and each next request is started only from the
 * callback of the previous one.
 */
package com.pelroria.main;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Message;
import com.pelroria.entity.Notification;
import com.pelroria.entity.Params;
import com.pelroria.service.CommonService;
import com.pelroria.util.DBHelper;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;

import java.util.ArrayList;
import java.util.Map;

public class ReTrySendingService extends Service {
    boolean isLastTry = false;
    /**
     * Static, so its value carries across service instances; callSendApi sets it for each request
     * and callErrorDialog reads it to choose the message or diary wording.
     */
    public static boolean isMessage = true;
    /**
     * i is the index into paramsArray of the request being sent; count is how many delayed retries
     * the current request has had, and it is reset to 0 whenever a request succeeds or is given
     * up.
     */
    int i=0,count=0;
    ArrayList<Params> paramsArray;
    boolean isServiceStartedForFirstTime=true;
    DBHelper dbHelper;
    SharedPreferences userPreference;
    /**
     * contentStr and subjectStr hold the map keys for the current request type, such as
     * Message[content], and callSendApi must set them before callErrorDialog reads the fields with
     * them.
     */
    String contentStr,subjectStr,userRole;
    String schoolName;
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each start reloads the list from the database and resets i, so a new start begins again from
     * the last pending request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("--------","ReTrySendingService --- Service Started");
        String notifyActivity ="";

        // The starting intent must carry a from extra; Message or Diary picks which screen-closing
        // action is broadcast, and any other value leaves notifyActivity empty.
        if(intent.getExtras().get("from").equals("Message")) {
            notifyActivity ="ACTION_MSG_CLOSE_ACTIVITY";
        } else if(intent.getExtras().get("from").equals("Diary")) {
            notifyActivity ="ACTION_DIARY_CLOSE_ACTIVITY";
        }
        userPreference = getSharedPreferences("user_preference_1",  MODE_PRIVATE);
        userRole = userPreference.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        // Guardians take the school name from the selected student's record and employees from a
        // stored preference; any other role leaves schoolName as it was.
        if(userRole.equals(ParentEyeConstant.GUARDIAN)) {
            schoolName = new JSONUtil().getSelectedStudentFromJSON(getApplicationContext(),userPreference.getInt("selected_student_id_1", 0)).getSchoolName();
        } else if (userRole.equals(ParentEyeConstant.EMPLOYEE)) {
            schoolName = userPreference.getString("schoolName", "");
        }
        dbHelper=new DBHelper(this);
        // Only rows marked Active for the current user role id are loaded, so rows marked Failed
        // by earlier runs are not sent again.
        paramsArray = dbHelper.getParams("Active",userPreference.getInt("current_userrole_id_1", 0));
        Intent intent1 = new Intent(notifyActivity);
        LocalBroadcastManager.getInstance(ReTrySendingService.this).sendBroadcast(intent1);
        // Pending requests are retried starting from the last one
        i = paramsArray.size()-1;
        callSendApi();
        // 2 is Service.START_NOT_STICKY, so the system does not restart the service on its own if
        // it is killed.
        return 2;
    }

    @Override
    public void onDestroy() {
        Log.i("Message:","----------onDestroy-----ReTrySendingService is Stopped");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("Message:","--------onTaskRemoved-------ReTrySendingService is Stopped");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Reports a request that was given up: it builds a Message or Diary from the request's fields,
     * refreshes the matching list, drops the request from paramsArray and posts a notification.
     * The error screen opens only while CommonService.isOnline is true.
     */
    public void callErrorDialog(Map<String, String> fields) {
        Intent intent = new Intent(ReTrySendingService.this, RetryDialogActivity.class);
        // A service has no task of its own to start the screen in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification();
        if(isMessage) {
            LocalBroadcastManager.getInstance(ReTrySendingService.this).sendBroadcast(new Intent("ACTION_UPDATE_MESSAGE_LIST"));
            Message message=new Message();
            message.setSubject(fields.get(subjectStr));
            message.setContent(fields.get(contentStr));
            intent.putExtra("message", message);
            notification.setMessage(message);
            notification.setTitle("There was an error sending the previous message. Try again later!");
            notification.setType("MessageSentError");

        } else {
            LocalBroadcastManager.getInstance(ReTrySendingService.this).sendBroadcast(new Intent("ACTION_UPDATE_DIARY_LIST"));
            Diary diary = new Diary();
            diary.setSubject(fields.get(subjectStr));
            diary.setContent(fields.get(contentStr));
            intent.putExtra("diary", diary);
            notification.setDiary(diary);
            notification.setTitle("There was an error sending the previous diary. Try again later!");
            notification.setType("DiarySentError");

        }
        // i moves back one here, so the next callSendApi sends the item before the removed one.
        paramsArray.remove(i);
        i--;
        if(CommonService.isOnline) {
            startActivity(intent);
        }
        notification.setFrom("Parenteye..");
        notification.setUserRoleId(userPreference.getInt("current_userrole_id_1", 0));
        notification.setSchoolName(schoolName);
        CommonService commonService = new CommonService();
        commonService.showNotification(getApplicationContext(),notification);

    }
    /**
     * Does nothing when i is out of range, for example -1 once the first list item has been
     * handled; a request whose type is neither Message nor Diary is also skipped without moving i.
     */
    public void callSendApi(){
        if(paramsArray==null||paramsArray.size()==0){
            stopSelf();
        }
        if (i>=0&&i<paramsArray.size()) {
            if(paramsArray.get(i).getType().equals("Message")) {
                isMessage = true;
                contentStr="Message[content]";
                subjectStr="Message[subject]";
                callMessageSendApi(paramsArray.get(i));
            } else if(paramsArray.get(i).getType().equals("Diary")) {
                isMessage = false;
                contentStr="Diary[content]";
                subjectStr="Diary[subject]";
                callDiarySendApi(paramsArray.get(i));
            }
        }
    }

    /**
     * Posts one message request; its callbacks decide whether the same item is retried or the next
     * one is sent.
     */
    public void callMessageSendApi(final Params paramObj){
        final Map<String, String> param = paramObj.getParamsMap();

        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {

                // On success the row is deleted and the item at index i is removed from the list
                // before terminateService moves i back by one.
                dbHelper.removeParam(paramObj);
                paramsArray.remove(i);
                LocalBroadcastManager.getInstance(ReTrySendingService.this).sendBroadcast(new Intent("ACTION_UPDATE_MESSAGE_LIST"));
                count = 0;
                terminateService();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout is given up at once, with no delayed retries.
                if (error.toString().equals("com.android.volley.TimeoutError")) {
                    paramObj.setStatus("Failed");
                    dbHelper.updateParams(paramObj);
                    callErrorDialog(param);
                    count = 0;
                    callSendApi();
                } else if (count < 3) {
                    count++;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            callSendApi();
                        }
                    }, 15000);
                } else {
                    // After giving up, count is reset and callSendApi goes on with the item that
                    // callErrorDialog left at index i.
                    paramObj.setStatus("Failed");
                    dbHelper.updateParams(paramObj);
                    callErrorDialog(param);
                    count = 0;
                    callSendApi();
                }
            }
        };
        new ParentEyeDataProvider(parentEyeDataInterface, 60000).doPostRequest(getApplicationContext(), "https://app.school-portal.example/index.php/parentEyeApi/message", param);
    }

    /**
     * Checks the database, not the in-memory list, and stops only when no Active rows remain.
     * Otherwise the success path sends the next item in the list.
     */
    private void terminateService() {
        dbHelper= new DBHelper(this);
        ArrayList<Params> paramsArray = dbHelper.getParams("Active",userPreference.getInt("current_userrole_id_1", 0));
        // Pairs with the list removal in onResponse: with three items sent from index 2, a success
        // leaves two items and the next send uses index 1.
        i--;
        if(paramsArray.size() == 0) {
            stopSelf();
        } else {
            callSendApi();
        }
    }

    /**
     * Follows the same success, retry and give-up flow as callMessageSendApi, with the diary
     * endpoint and the diary list refresh broadcast.
     */
    public void callDiarySendApi(final Params paramObj){
        final Map<String, String> param =paramObj.getParamsMap();

        ParentEyeDataInterface parentEyeDataInterface= new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {

                dbHelper.removeParam(paramObj);
                paramsArray.remove(i);
                LocalBroadcastManager.getInstance(ReTrySendingService.this).sendBroadcast(new Intent("ACTION_UPDATE_DIARY_LIST"));
                count=0;
                terminateService();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.toString().equals("com.android.volley.TimeoutError")) {
                    paramObj.setStatus("Failed");
                    dbHelper.updateParams(paramObj);
                    callErrorDialog(param);
                    count=0;
                    callSendApi();
                }else if(count<3) {
                    count++;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            callSendApi();
                        }
                    }, 15000);
                } else {
                    paramObj.setStatus("Failed");
                    dbHelper.updateParams(paramObj);
                    callErrorDialog(param);
                    count=0;
                    callSendApi();
                }
            }
        };
        new ParentEyeDataProvider(parentEyeDataInterface,60000).doPostRequest(getApplicationContext(), "https://app.school-portal.example/index.php/parentEyeApi/diary", param);
    }
}
