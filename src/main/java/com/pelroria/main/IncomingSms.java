/*
 * Uses each incoming SMS from the expected sender as a trigger to record whether the device has a
 * network connection and to upload those records. onReceive appends a status entry with a
 * timestamp to a JSON array in the network_status_buffer_1 preferences via addDetailslToBuffer,
 * then calls saveUserNetworkStatus. That method posts each buffered entry as its own request and
 * deletes an entry from the buffer when its post succeeds, while entries that fail stay buffered
 * for a later trigger. The context field is set at the start of onReceive and must be in place
 * before either helper runs.
 */
package com.pelroria.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.android.volley.VolleyError;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomingSms extends BroadcastReceiver {

    final SmsManager sms = SmsManager.getDefault();
    private Context context;

    public void onReceive(Context context, Intent intent) {

        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        this.context = context;

        try {
            if (bundle != null) {

                Object[] pdusObj = (Object[]) bundle.get("pdus");

                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String sender = currentMessage.getDisplayOriginatingAddress();
                    // As in the OTP receiver, the tag is characters 3 to 8 of the address; shorter
                    // addresses give an empty tag and are skipped.
                    String senderPrefix = sender.length() >= 9 ? sender.substring(3, 9) : "";
                    if (senderPrefix.equals("PNTEYE")) {
                        try {
                            JSONObject onlineStatus = new JSONObject();
                            if (new CommonService().isNetworkAvailableorNot(context)) {
                                onlineStatus.put("networkStatus", ParentEyeConstant.NETWORK_STATUS.ONLINE.toString());
                            } else {
                                onlineStatus.put("networkStatus", ParentEyeConstant.NETWORK_STATUS.OFFLINE.toString());
                            }
                            // capturedOn is a locale-formatted date-time string; together with
                            // networkStatus it is also the key used to find the entry again after
                            // upload.
                            onlineStatus.put("capturedOn", DateFormat.getDateTimeInstance().format(new Date()));
                            // Buffering comes before the upload, so the new entry is sent in this
                            // same pass when the network is up.
                            addDetailslToBuffer(onlineStatus);
                            saveUserNetworkStatus();
                            Log.i("SCHOOLPORTAL", "Hi All");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } // end for loop
            }
        } catch (Exception e) {
            Log.e("SmsReceiver", "Exception smsReceiver" + e);
            // After a failure while reading the messages, buffered entries are still uploaded if
            // the network is available.
            if (new CommonService().isNetworkAvailableorNot(context)) {
                saveUserNetworkStatus();
            }
        }
    }

    private void saveUserNetworkStatus() {
        CommonService commonService = new CommonService();
        if (commonService.isNetworkAvailableorNot(context)) {

            SharedPreferences networkStatusPref =
                    context.getSharedPreferences("network_status_buffer_1", Context.MODE_PRIVATE);
            SharedPreferences userPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            String localStorageDetails = networkStatusPref.getString("network_status_details", null);
            // Nothing is posted unless the device has network, a buffer exists and a user role id
            // above 0 is stored.
            if (localStorageDetails != null) {

                int currentUserId = userPreferences.getInt("current_userrole_id_1", 0);
                if (currentUserId > 0) {
                    try {
                        JSONArray networkStatusArray = new JSONArray(localStorageDetails);
                        for (int i = 0; i < networkStatusArray.length(); i += 1) {
                            JSONObject object = (JSONObject) networkStatusArray.get(i);
                            Map<String, String> postMap = new HashMap<String, String>();
                            // Each entry is posted in a separate request, always under index 0 of
                            // the form field names.
                            postMap.put("UserNetworkStatus[0][capturedOn]", object.getString("capturedOn"));
                            postMap.put("UserNetworkStatus[0][networkStatus]", object.getString("networkStatus"));


                            postMap.put("UserNetworkStatus[0][addedById]", currentUserId + "");

                            ParentEyeDataInterface pedi = new ParentEyeDataInterface() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The buffer is re-read at response time instead of
                                        // reusing the array parsed above, so entries added or
                                        // removed by other responses in the meantime are kept.
                                        JSONArray current = new JSONArray(networkStatusPref.getString("network_status_details", "[]"));
                                        JSONArray remaining = new JSONArray();
                                        boolean removed = false;
                                        for (int j = 0; j < current.length(); j += 1) {
                                            JSONObject entry = current.getJSONObject(j);
                                            // Only the first entry with matching capturedOn and
                                            // networkStatus is dropped, so two identical entries
                                            // need two successful posts to both go.
                                            if (!removed && entry.optString("capturedOn").equals(object.optString("capturedOn"))
                                                    && entry.optString("networkStatus").equals(object.optString("networkStatus"))) {
                                                removed = true;
                                            } else {
                                                remaining.put(entry);
                                            }
                                        }
                                        SharedPreferences.Editor localEditor = networkStatusPref.edit();
                                        // An empty buffer removes the key, so the next
                                        // saveUserNetworkStatus finds null and posts nothing.
                                        if (remaining.length() == 0) {
                                            localEditor.remove("network_status_details");
                                        } else {
                                            localEditor.putString("network_status_details", remaining.toString());
                                        }
                                        localEditor.commit();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // A failed post leaves its entry in the buffer for the next upload
                                // pass.
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {

                                }
                            };
                            ParentEyeDataProvider dataProvider = new ParentEyeDataProvider(pedi);
                            dataProvider.doPostRequest(context, "https://app.schoolportal.example/index.php/schoolPortalApi/userNetworkStatus", postMap);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * Appends one status entry to the stored array, starting a new array when none is stored; if
     * the stored text fails to parse, the error is only logged and the entry is not saved.
     */
    private void addDetailslToBuffer(JSONObject onlineStatus) {
        SharedPreferences networkStatusPref =
                context.getSharedPreferences("network_status_buffer_1", Context.MODE_PRIVATE);
        JSONArray networkArray;
        String localStorageDetails = networkStatusPref.getString("network_status_details", null);
        try {
            if (localStorageDetails != null) {
                networkArray = new JSONArray(localStorageDetails);
            } else {
                networkArray = new JSONArray();
            }
            networkArray.put(onlineStatus);
            SharedPreferences.Editor localEditor = networkStatusPref.edit();
            localEditor.putString("network_status_details", networkArray.toString());
            localEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
