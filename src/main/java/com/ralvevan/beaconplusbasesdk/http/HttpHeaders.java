/*
 * Builds the authentication headers for SDK HTTP requests using two chained HMAC-SHA256 steps.
 * First, the current millisecond timestamp is signed with a secret: the global secret, the app
 * secret held by HttpManager, or a per-upload token. That Base64 result then becomes the key for
 * signing a canonical string of method, path, timestamp and key-sorted parameters. The signature
 * goes in X_AUTHORIZATION behind the APP_NAME prefix, and the same timestamp goes in X_DATE.
 */
package com.ralvevan.beaconplusbasesdk.http;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Utilities;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HttpHeaders {

    private static final String GLOBAL_SIGN_SECRET = "YOUR_GLOBAL_SIGN_SECRET";
    private static final String APP_NAME = "RALVEVAN:";
    private static final String HMAC_SHA2_ALGORITHM = "HmacSHA256";

    private static class Headers {

        static final String X_BUNDLE_ID = "X_BUNDLE_ID";
        static final String X_DATE = "X_DATE";
        static final String X_SERVICE_KEY = "X_SERVICE_KEY";
        static final String X_DEPLOYMENT_ID = "X_DEPLOYMENT_ID";
        static final String X_SDK_INSTANCE_ID = "X_SDK_INSTANCE_ID";
        static final String X_AUTHORIZATION = "X_AUTHORIZATION";
        static final String X_APP_VERSION = "X_APP_VERSION";
        static final String X_DEVICE_TYPE = "X_DEVICE_TYPE";
    }

    private HttpHeaders() {
    }

    /**
     * isGlobalSignRequired picks the global secret instead of the app secret; HttpManager passes
     * the endpoint's forwarding flag here. If signing throws, the exception is only logged, and
     * the header carries the APP_NAME prefix with an empty signature.
     */
    static Map<String, String> getHeaders(Context context, String method, String endPoint, Map<String, String> parameters, boolean isGlobalSignRequired) throws BeaconPlusError {

        // This one timestamp is both signed and sent in X_DATE, so both must come from this single
        // read.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String signatureString = getSignatureString(sortParameters(parameters), timestamp, method, endPoint);
        Logger.i("signatureString", signatureString);

        String signature = "";

        try {
            // Reads HttpManager.mInstance directly, so the singleton must exist whenever the
            // global secret is not used.
            String signedSecret = calculateHMAC(isGlobalSignRequired ? GLOBAL_SIGN_SECRET : HttpManager.mInstance.mAppSecret, timestamp);
            signature = calculateHMAC(signatureString, signedSecret);
            Logger.i("signature", signature);
        } catch (SignatureException sException) {
            Logger.printStackTrace(sException);
        }

        String authorization = APP_NAME + signature;
        Map<String, String> headers = new HashMap<>();
        headers.put(Headers.X_DATE, timestamp);
        headers.put(Headers.X_BUNDLE_ID, context.getPackageName());
        headers.put(Headers.X_SDK_INSTANCE_ID, String.valueOf(Utilities.getUniqueInstallerId()));
        headers.put(Headers.X_AUTHORIZATION, authorization);
        headers.put(Headers.X_APP_VERSION, "1.0.3");
        headers.put(Headers.X_DEVICE_TYPE, "Android " + Build.VERSION.RELEASE);

        return headers;
    }

    /**
     * Log uploads sign with the caller's token instead of an app secret. They always sign as POST
     * with no parameter lines, and they add the service key and deployment id headers.
     */
    static Map<String, String> getLogUploadHeaders(Context context, String endPoint, String token, long deploymentId) {

        // Drops the leading character of the path: "/v1/logs" is signed as "v1/logs", matching the
        // relative form that ApiEndPoint paths have. An empty path makes substring throw.
        endPoint = endPoint.substring(1);

        String timestamp = String.valueOf(System.currentTimeMillis());
        String signatureString = getSignatureString(null, timestamp, "POST", endPoint);
        Logger.i("signatureString", signatureString);

        String signature = "";

        try {
            String signedSecret = calculateHMAC(token, timestamp);
            signature = calculateHMAC(signatureString, signedSecret);
            Logger.i("signature", signature);
        } catch (SignatureException sException) {
            Logger.printStackTrace(sException);
        }

        String authorization = APP_NAME + signature;
        Map<String, String> headers = new HashMap<>();
        headers.put(Headers.X_DATE, timestamp);
        headers.put(Headers.X_BUNDLE_ID, context.getPackageName());
        headers.put(Headers.X_SERVICE_KEY, HttpManager.mInstance.mServiceKey);
        headers.put(Headers.X_DEPLOYMENT_ID, String.valueOf(deploymentId));
        headers.put(Headers.X_SDK_INSTANCE_ID, String.valueOf(Utilities.getUniqueInstallerId()));
        headers.put(Headers.X_AUTHORIZATION, authorization);

        return headers;
    }


    /**
     * Builds one line each for method, path and timestamp, then one key=value line per non-empty
     * parameter in map iteration order. For GET, "api/config", timestamp 1000 and sorted {a=1,
     * b=2}, the result is "GET\napi/config\n1000\na=1\nb=2\n".
     */
    private static String getSignatureString(LinkedHashMap<String, String> parameters, String timestamp, String method, String endPoint) {

        StringBuilder signingString = new StringBuilder();
        signingString.append(method + "\n" + endPoint + "\n" + timestamp + "\n");

        if (parameters != null) {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                // array-style keys such as "ids[0]" are signed as "ids[]"
                String key = e.getKey().replaceAll("\\[(.+?)\\]", "[]");
                // Null or empty values contribute no line at all, not even the key.
                if (e.getValue() != null && e.getValue().length() != 0) {
                    signingString.append(key + "=" + e.getValue() + "\n");
                }
            }
        }

        return signingString.toString();
    }

    /**
     * Orders entries by String.compareTo on keys, which is case-sensitive, so "Z" sorts before
     * "a". The LinkedHashMap keeps that order for getSignatureString. Null input stays null, so no
     * parameter lines get signed.
     */
    private static LinkedHashMap<String, String> sortParameters(Map<String, String> parameterList) {
        if (parameterList == null) {
            return null;
        }

        List<Map.Entry<String, String>> entryList = new ArrayList<>(parameterList.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
                return (entry1.getKey().compareTo(entry2.getKey()));
            }
        });

        LinkedHashMap<String, String> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : entryList) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    /**
     * Returns the unwrapped Base64 HMAC-SHA256 of data under key, with both strings turned into
     * bytes in the platform default charset. Any failure, including a null key or data, is
     * rethrown as SignatureException.
     */
    private static String calculateHMAC(String data, String key) throws SignatureException {
        String result;
        try {
            // get an HmacSHA256 key from the raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA2_ALGORITHM);
            // get an HmacSHA256 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance(HMAC_SHA2_ALGORITHM);
            mac.init(signingKey);

            // compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(data.getBytes());

            // base64-encode the hmac
            result = "";
            // Copies the encoded string one character at a time; the result equals the Base64
            // string itself.
            for (char c : Base64.encodeToString(rawHmac, Base64.NO_WRAP).toCharArray()) {
                result += c;
            }

        } catch (Exception e) {
            throw new SignatureException(e);
        }
        return result;
    }

}
