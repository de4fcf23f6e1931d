/*
 * Fetches the core API base URL from the server's forward endpoint and reports it through
 * InternalInitializationCallback. The request is sent through HttpManager with the app secret,
 * plus a deployment header when exactly one deployment ID is set. On success, the base URL and its
 * expiry are stored in Preferences before the callback runs. On a network error mapped to 2001,
 * the base URL cached by an earlier success is used instead. Errors thrown while building or
 * sending the request go straight to onInitializationError.
 */
package com.ralvevan.beaconplusbasesdk.initialization;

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

import org.json.JSONObject;

class InitializationApiManager {

    private static volatile InitializationApiManager mInstance;

    private InitializationApiManager() {
    }

    public static InitializationApiManager getInstance() {
        if (mInstance == null) {
            synchronized (InitializationApiManager.class) {
                if (mInstance == null) {
                    mInstance = new InitializationApiManager();
                }
            }
        }
        return mInstance;
    }

    void getCoreApiBase(final InternalInitializationCallback callback) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.i("getCoreApiBase()", String.valueOf(response));
                // A missing or empty baseUrl gives an empty string and fails with 2202. A missing
                // expiryDate is stored as 0.
                String coreApiBase = response.optString("baseUrl", "");
                long expiryDate = response.optLong("expiryDate", 0);
                if (coreApiBase.isEmpty()) {
                    callback.onInitializationError(new InitializationError(2202));
                } else {
                    Preferences.setPreference("bcnsdk-core-api-base", coreApiBase);
                    Preferences.setPreference("bcnsdk-config-sdk-expires", expiryDate);
                    callback.onCoreApiBaseReceived(coreApiBase);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.printStackTrace(error);
                // The network response is parsed to its error JSON, which is then mapped to a code.
                int errorCode = SDKErrorBuilder.parseNetworkError(SDKErrorBuilder.parseNetworkError(error.networkResponse));
                // Fall back to the cached core API base when one is stored
                if (2001 == errorCode) {
                    // The cache key is the same one the success path writes. A fallback can
                    // therefore only work after at least one earlier successful fetch, and fails
                    // with 2001 otherwise.
                    String coreApiBase = Preferences.getPreference("bcnsdk-core-api-base", "");
                    if (coreApiBase.isEmpty()) {
                        callback.onInitializationError(new InitializationError(errorCode));
                    } else {
                        callback.onCoreApiBaseReceived(coreApiBase);
                    }
                } else {
                    callback.onInitializationError(new InitializationError(errorCode));
                }
            }
        };

        try {
            HttpManager httpManager = HttpManager.getInstance();
            Map<String, String> header = new HashMap<>();
            header.put("appSecret", httpManager.mAppSecret);
            // The deploymentId header is sent only for a single ID. "12" is sent as 12, while
            // "12,34" splits into 2 parts and sends no header. String.split drops trailing empty
            // strings, so "12," also counts as one part and is sent unchanged.
            if (!TextUtils.isEmpty(httpManager.mDeploymentIds)) {
                String[] split = httpManager.mDeploymentIds.split(",");
                if (split.length == 1) {
                    header.put("deploymentId", httpManager.mDeploymentIds);
                }
            }
            httpManager.performHttpGet(ApiEndPoint.FORWARD, header, responseListener, errorListener, httpManager.mServiceKey);
        } catch (BeaconPlusError beaconPlusError) {
            // Covers errors from HttpManager.getInstance or performHttpGet before any request is
            // queued.
            callback.onInitializationError(beaconPlusError);
        }
    }

}
