package com.pelroria.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.VolleyError;
import com.pelroria.entity.DeviceDetails;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String TAG = "FCMService";
    private static final String PROPERTY_UPDATE_CURRENT_TOKEN = "update_current_token";

    /**
     * Raises the update flag first, because storeRegistrationId only posts while the flag is set.
     */
    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token");
        String newToken = s;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_UPDATE_CURRENT_TOKEN, true);
        // commit writes synchronously, so the flag is visible when storeRegistrationId reads the
        // same preferences.
        editor.commit();
        storeRegistrationId(this.getApplicationContext(), newToken);
        super.onNewToken(s);
    }

    /**
     * Posts device details for the current user and saves the token locally only after the server
     * responds. The flag is cleared only in that success path. A failed post, or a userId of 0,
     * leaves it set for a later attempt.
     */
    public void storeRegistrationId(final Context context, final String regId) {
        SharedPreferences prefs;
        int userId = new CommonService().getCurrentUserId(context);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (userId != 0 && prefs.getBoolean(PROPERTY_UPDATE_CURRENT_TOKEN, false)) {
            final SharedPreferences finalPrefs = prefs;
            ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
                @Override
                public void onResponse(String response) {
                    int appVersion = getAppVersion(context);
                    Log.i(TAG, "Saving regId on app version " + appVersion);
                    SharedPreferences.Editor editor = finalPrefs.edit();
                    editor.putString(PROPERTY_REG_ID, regId);
                    editor.putInt(PROPERTY_APP_VERSION, appVersion);
                    editor.putBoolean(PROPERTY_UPDATE_CURRENT_TOKEN, false);
                    editor.commit();
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
            String deviceOS = Build.VERSION.RELEASE;
            String deviceName = Build.MANUFACTURER + " - "
                    + Build.MODEL;
            String packageName = context.getPackageName();
            String appVersionName = ParentEyeConstant.CURRENT_APP_VERSION;
            // ANDROID_ID is sent alongside the token to identify the device.
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            DeviceDetails deviceDetails = new DeviceDetails();
            deviceDetails.setDeviceToken(regId);
            deviceDetails.setDeviceName(deviceName);
            deviceDetails.setAppVersion(appVersionName);
            deviceDetails.setDeviceOS(deviceOS);
            deviceDetails.setDeviceType("AndroidFCM");
            deviceDetails.setDeviceId(deviceId);
            deviceDetails.setPackageName(packageName);
            JSONObject deviceDetailsJsonPost = new JSONUtil().deviceDetailsPost(userId, deviceDetails);
            String deviceDetailsURL = "https://secure.tracker.example/api/user/?device_details=true";
            new ParentEyeDataProvider(parentEyeDataInterface).doPostJSONObj(context, deviceDetailsURL, deviceDetailsJsonPost);
        }
    }

    /**
     * Returns the versionCode of this package. A missing own package is treated as impossible and
     * rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
