/*
 * Sends a batch of log text to the server through HttpManager.performLogUpload and reports the
 * outcome through InternalLogAPICallback. A response maps to onLogsUploaded, and a Volley error
 * maps to a LogError carrying the parsed code. A BeaconPlusError thrown before the request is
 * queued is passed on unchanged.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.http.HttpManager;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.SDKErrorBuilder;

class LogApiManager {

    private static volatile LogApiManager mInstance;

    private LogApiManager() {
    }

    static LogApiManager getInstance() {
        if (mInstance == null) {
            synchronized (LogApiManager.class) {
                if (mInstance == null) {
                    mInstance = new LogApiManager();
                }
            }
        }
        return mInstance;
    }

    void uploadLogs(String logMessage, String certificateId, long deploymentId, String remoteServiceKey, final InternalLogAPICallback logAPICallback) {
        Response.Listener<Boolean> responseListener = new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                Logger.i("uploadLogs()", String.valueOf(response));
                logAPICallback.onLogsUploaded();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.printStackTrace(error);
                // Maps the error the same way as initialization: response to error JSON, then to
                // a code.
                int errorCode = SDKErrorBuilder.parseNetworkError(SDKErrorBuilder.parseNetworkError(error.networkResponse));
                logAPICallback.onLogUploadError(new LogError(errorCode));
            }
        };
        try {
            HttpManager.getInstance().performLogUpload(logMessage, certificateId, deploymentId, remoteServiceKey, responseListener, errorListener);
        } catch (BeaconPlusError beaconPlusError) {
            logAPICallback.onLogUploadError(beaconPlusError);
        }
    }

}
