/*
 * Requests deployment configuration from the server and passes the outcome to an
 * InternalConfigurationCallback. One lazily created instance sends a GET to the config endpoint
 * through HttpManager, and a JSON reply goes straight to the callback. An error reply is parsed
 * into an SDK error code, which can drop a rejected single deployment locally. When deployment ids
 * are already saved, that code can instead be reported as a saved device list.
 */
package com.ralvevan.beaconplusbasesdk.configuration;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.http.ApiEndPoint;
import com.ralvevan.beaconplusbasesdk.http.HttpManager;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Preferences;
import com.ralvevan.beaconplusbasesdk.utils.SDKErrorBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for communicating with the API part of SDK
 */
class ConfigurationApiManager {
    /**
     * Marked volatile so that the double-checked lock in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile ConfigurationApiManager mInstance = null;

    static ConfigurationApiManager getInstance() {
        if (null == mInstance) {
            synchronized (ConfigurationApiManager.class) {
                if (null == mInstance) {
                    mInstance = new ConfigurationApiManager();
                }
            }
        }
        return mInstance;
    }

    private ConfigurationApiManager() {
    }

    /**
     * deployments is a comma-separated list of ids, and an empty or null value sends the request
     * without deploymentIds. Results arrive later through the listeners, except setup failures,
     * which reach the callback before this method returns.
     */
    void getConfiguration(final InternalConfigurationCallback callback, final String deployments) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.i("getConfiguration()", String.valueOf(response));
                callback.onConfigurationJsonReceived(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.printStackTrace(error);
                // The error body is first turned into a JSON object and then into the integer code
                // that selects the branches below.
                JSONObject beaconPlusError = SDKErrorBuilder.parseNetworkError(error.networkResponse);
                int errorCode = SDKErrorBuilder.parseNetworkError(beaconPlusError);
                /* When a single requested deployment is rejected, drop it locally */
                if (2200 == errorCode) {
                    try {
                        String[] values = deployments.split(",");
                        // Only a one-id request is dropped: "42" removes deployment 42, while
                        // "42,43" removes nothing. A non-numeric id is logged and the error is
                        // still reported below.
                        if (values.length == 1) {
                            long deploymentId = Long.parseLong(values[0].trim());
                            ConfigurationManager.getInstance().removeDeployment(deploymentId);
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
                if (2001 == errorCode) {
                    // For this code the saved deployment id list decides the outcome: an empty
                    // list reports an error, and otherwise onDeviceListSaved is called instead.
                    JSONArray deploymentIds = Preferences.getPreference("bcnsdk-deployment-ids", new JSONArray());
                    if (deploymentIds.length() == 0)
                        callback.onConfigurationError(new ConfigurationError(errorCode));
                    else
                        callback.onDeviceListSaved();
                } else
                    callback.onConfigurationError(new ConfigurationError(errorCode));
            }
        };
        try {
            HttpManager manager = HttpManager.getInstance();
            Map<String, String> params = new HashMap<>();
            params.put("serviceKey", manager.mServiceKey);
            params.put("sourceKey", "SDK_ALGORITHM");
            if (!TextUtils.isEmpty(deployments))
                params.put("deploymentIds", deployments);
            manager.performHttpGet(ApiEndPoint.CONFIG, params, responseListener, errorListener);
        } catch (BeaconPlusError beaconPlusError) {
            callback.onConfigurationError(beaconPlusError);
        }
    }

}
