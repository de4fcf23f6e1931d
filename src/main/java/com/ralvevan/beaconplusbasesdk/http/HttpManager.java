/*
 * Keeps the SDK credentials (service key, app secret, deployment ids) in a process-wide singleton
 * and sends requests through the shared Volley queue. The credentials are also saved encrypted in
 * preferences, so the no-argument getInstance can rebuild the singleton after a restart. Passing
 * different credentials replaces the instance and clears cached configurations and schedules. GET
 * requests target ApiEndPoint URLs and log uploads POST to an absolute URI. Both first cancel
 * queued requests with the same tag, and both have HttpHeaders sign them when Volley builds the
 * headers.
 */
package com.ralvevan.beaconplusbasesdk.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.configuration.ConfigurationManager;
import com.ralvevan.beaconplusbasesdk.initialization.InitializationError;
import com.ralvevan.beaconplusbasesdk.utils.Encryption;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Preferences;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class HttpManager {

    private static final String LOG_TAG = "HttpManager";

    public final String mServiceKey;
    public final String mAppSecret;
    public final String mDeploymentIds;

    /**
     * HttpHeaders reads the app secret and service key from here. It is volatile so that the
     * double-checked creation in getInstance publishes a fully built object.
     */
    static volatile HttpManager mInstance = null;

    private HttpManager(String serviceKey, String appSecret, String deploymentIds) {
        mServiceKey = serviceKey;
        mAppSecret = appSecret;
        mDeploymentIds = deploymentIds;
        Logger.i("HttpManager", "Service Key" + mServiceKey);
        Logger.i("HttpManager", "Deployment ID " + mDeploymentIds);

        // Saves each credential encrypted under its own preference key. It then compares the new
        // ciphertexts with the ones stored earlier to detect a credential change.
        try {
            Encryption encryption = Encryption.getDefault("BP", "SDK", new byte[16]);
            String key1 = encryption.encryptOrNull(mServiceKey);
            String key2 = encryption.encryptOrNull(mAppSecret);
            String key3 = encryption.encryptOrNull(mDeploymentIds);
            // The previous values are read before the writes below, so the comparison sees the old
            // credentials and not the new ones.
            String oldKey1 = Preferences.getPreference("SDK_DEED_1", "");
            String oldKey2 = Preferences.getPreference("SDK_DEED_2", "");
            String oldKey3 = Preferences.getPreference("SDK_DEED_3", "");

            Preferences.setPreference("SDK_DEED_1", key1);
            Preferences.setPreference("SDK_DEED_2", key2);
            Preferences.setPreference("SDK_DEED_3", key3);

            // credentials changed, cached configs no longer apply
            if (!key2.equals(oldKey2) || !key1.equals(oldKey1) || !key3.equals(oldKey3)) {
                ConfigurationManager.getInstance().clearConfigsAndSchedules();
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Clears the instance first when any credential differs, so the check below builds a new one.
     * Identical credentials return the existing instance.
     */
    public static HttpManager getInstance(String serviceKey, String appSecret, String deploymentIds) {
        resetInstanceIfRequired(serviceKey, appSecret, deploymentIds);
        if (mInstance == null) {
            synchronized (HttpManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpManager(serviceKey, appSecret, deploymentIds);
                }
            }
        }
        return mInstance;
    }

    /**
     * Runs outside the lock and only drops the reference; construction happens under the lock in
     * getInstance.
     */
    private static void resetInstanceIfRequired(String serviceKey, String appSecret, String deploymentIds) {
        if (mInstance != null && (!mInstance.mServiceKey.equals(serviceKey) || !mInstance.mAppSecret.equals(appSecret) || !mInstance.mDeploymentIds.equals(deploymentIds))) {
            mInstance = null;
        }
    }

    /**
     * Returns the live instance when it has a non-empty service key and app secret. Otherwise it
     * rebuilds the instance from the encrypted preferences. Only the service key and secret
     * ciphertexts must be present; if either is missing, or decryption or construction throws,
     * InitializationError(160) is raised.
     */
    public static HttpManager getInstance() throws InitializationError {
        if (mInstance == null || TextUtils.isEmpty(mInstance.mServiceKey) || TextUtils.isEmpty(mInstance.mAppSecret)) {
            try {
                String key1Encrypted = Preferences.getPreference("SDK_DEED_1", "");
                String key2Encrypted = Preferences.getPreference("SDK_DEED_2", "");
                String key3Encrypted = Preferences.getPreference("SDK_DEED_3", "");
                if (TextUtils.isEmpty(key1Encrypted) || TextUtils.isEmpty(key2Encrypted)) {
                    throw new InitializationError(160);
                }
                Encryption encryption = Encryption.getDefault("BP", "SDK", new byte[16]);
                return getInstance(encryption.decryptOrNull(key1Encrypted), encryption.decryptOrNull(key2Encrypted), encryption.decryptOrNull(key3Encrypted));
            } catch (Exception e) {
                Logger.printStackTrace(e);
                throw new InitializationError(160);
            }
        }
        return mInstance;
    }


    /**
     * Tags the GET with the formatted path plus "_TAG" and cancels queued requests carrying that
     * tag. A repeated call with the same endpoint and data therefore supersedes a pending one,
     * whatever its parameters. If header construction fails, the error surfaces as an
     * AuthFailureError delivered through failure.
     */
    public void performHttpGet(final ApiEndPoint endPoint, @Nullable final Map<String, String> parameters, Response.Listener<JSONObject> success, Response.ErrorListener failure, final Object... data) throws BeaconPlusError {

        final Context context = BeaconPlusManager.getInstance(null).mSdkContext;
        final String cancelTag = endPoint.getEndPoint(data) + "_TAG";

        Logger.i("performHttpGet()", "Canceling " + cancelTag);
        VolleyHandler.getInstance(context).getRequestQueue().cancelAll(cancelTag);

        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, endPoint.getAPIUrl(parameters, data), null, success, failure) {

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                try {
                    // Signs just the formatted path, without the base or the query string. The
                    // parameters are signed as separate lines instead.
                    headers = HttpHeaders.getHeaders(context, "GET", endPoint.getEndPoint(data), parameters, endPoint.isForwardingServer);
                } catch (BeaconPlusError e) {
                    Logger.printStackTrace(e);
                    throw new AuthFailureError("Header construction failed", e);
                }
                return headers;
            }

        };

        // Set Tag
        jr.setTag(cancelTag);
        Logger.i("performHttpGet()", "Requesting - " + jr.getUrl());

        // Set time out and retry counts
        jr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        //Add to Request Queue
        VolleyHandler.getInstance(context).addToRequestQueue(jr);
    }


    /**
     * POSTs postBody as JSON to the absolute URI, signed with the given token. If the URI cannot
     * be parsed, the error goes to failure (when not null) and nothing is queued.
     */
    public void performLogUpload(String endPoint, String token, long deploymentId, String postBody, Response.Listener<Boolean> success, Response.ErrorListener failure) throws BeaconPlusError {

        URI endPointUri = null;
        try {
            endPointUri = new URI(endPoint);
        } catch (URISyntaxException e) {
            Logger.printStackTrace(e);
            if (failure != null) {
                failure.onErrorResponse(new VolleyError(e));
            }
            return;
        }
        final URI finalEndPoint = endPointUri;
        final String postData = postBody;
        final Context context = BeaconPlusManager.getInstance(null).mSdkContext;
        // The tag is the whole URI, so a new upload to the same URI cancels one still waiting in
        // the queue.
        final String cancelTag = finalEndPoint.toString() + "_TAG";

        Logger.i("performLogUpload()", "Canceling " + cancelTag);
        VolleyHandler.getInstance(context).getRequestQueue().cancelAll(cancelTag);

        BooleanRequest jr = new BooleanRequest(Request.Method.POST, finalEndPoint.toString(), null, success, failure) {

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Passes only the URI path, such as "/v1/logs" even when a query is present;
                // getLogUploadHeaders then strips its leading slash before signing.
                Map<String, String> headers = HttpHeaders.getLogUploadHeaders(context, finalEndPoint.getPath(), token, deploymentId);
                return headers;
            }

            @Override
            public byte[] getBody() {
                // Encodes the body with the platform default charset; a null postBody fails only
                // when Volley reads the body.
                return postData.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // Set Tag
        jr.setTag(cancelTag);
        Logger.i("performLogUpload()", "Requesting - " + jr.getUrl());

        // Set time out and retry counts
        jr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        //Add to Request Queue
        VolleyHandler.getInstance(context).addToRequestQueue(jr);
    }

    /**
     * Normalizes a comma-separated id list: trims each entry, parses it as a long, and skips
     * entries that fail to parse. Duplicates collapse and the ids are joined in ascending order.
     * For " 30, 5,x,5" the result is "5,30"; null input or no valid entries give an empty string.
     */
    public static String reOrderDeploymentIds(@Nullable String deploymentIds) {
        String orderedIds = "";
        if (deploymentIds != null) {
            String[] arr = deploymentIds.split(",");
            SortedSet<Long> orderedSet = new TreeSet<>();
            for (String s : arr) {
                try {
                    orderedSet.add(Long.parseLong(s.trim()));
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
            boolean first = true;
            StringBuilder stringBuilder = new StringBuilder();
            for (long x : orderedSet) {
                if (first) {
                    first = false;
                } else {
                    stringBuilder.append(",");
                }
                stringBuilder.append(x);
            }
            orderedIds = stringBuilder.toString();
        }
        return orderedIds;
    }

}
