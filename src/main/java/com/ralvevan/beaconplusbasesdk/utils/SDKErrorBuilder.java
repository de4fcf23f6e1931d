/*
 * Turns server error replies into JSON objects, integer codes and display messages. The
 * NetworkResponse overload parses the reply body as JSON, and falls back to a fixed default body
 * when there is no reply or no body. The JSONObject overload maps that object's "error" text to a
 * code. generateErrorMessage maps a code to text, mostly from string resources read through the
 * context held by the BeaconPlusManager singleton. The default body's text maps to 2001, so a
 * missing reply ends up as code 2001.
 */
package com.ralvevan.beaconplusbasesdk.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.R;

import org.json.JSONObject;

public class SDKErrorBuilder {

    /**
     * Its "error" text equals the 2001 branch below, so a null response or body yields 2001.
     */
    private static final String DEFAULT_ERROR_JSON = "{        \"error\": \"Please check your network connection and try again\"    }";

    private SDKErrorBuilder() {
    }

    @Nullable
    public static JSONObject parseNetworkError(NetworkResponse response) {
        // Used unless both the response and its data are non-null.
        String output = DEFAULT_ERROR_JSON;
        if (null != response && null != response.data) {
            // Decodes with the platform default charset.
            output = new String(response.data);
        }
        JSONObject errorObj = null;
        try {
            // A body that is not a JSON object makes this throw; the exception is logged and null
            // is returned, hence @Nullable.
            errorObj = new JSONObject(output);
            // toString(4) pretty-prints with a four-space indent.
            Logger.e("SDKErrorBuilder:parseNetworkError()", errorObj.toString(4));
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return errorObj;
    }


    public static int parseNetworkError(@Nullable JSONObject jsonObject) {
        // Stays 2001 for a null object, a missing "error" key or text that no branch matches.
        int output = 2001;
        if (null != jsonObject) {
            // optString gives "" for a missing key, so the equals calls below never see null, and
            // "" matches nothing.
            String error = jsonObject.optString("error");
            // Comparisons are exact and case-sensitive; only the last branch matches by prefix.
            // Two different texts both give 2202.
            if (error.equals("Authentication Failed: Service details invalid")) {
                output = 2201;
            } else if (error.equals("Authentication Failed: Required headers not present or not valid")) {
                output = 2202;

            } else if (error.equals("Authentication Failed: Request Expired")) {
                output = 2004;

            } else if (error.equals("Please check your network connection and try again")) {
                output = 2001;

            } else if (error.equals("No forward details registered for service")) {
                output = 2202;

            } else if (error.startsWith("Deployments not enabled for Service")) {
                output = 2200;

            }
        }

        return output;
    }

    public static String generateErrorMessage(int errorCode) {
        String errorMsg = "";
        try {
            // Any exception from getting the instance, or a null mSdkContext, which makes
            // getString throw NullPointerException, lands in the catch below.
            BeaconPlusManager beaconPlusManager = BeaconPlusManager.getInstance(null);
            @SuppressWarnings("ConstantConditions") Context context = beaconPlusManager.mSdkContext;
            switch (errorCode) {
                case 2504:
                    errorMsg = context.getString(R.string.txt_error_null_context);
                    break;
                case 2102:
                    errorMsg = context.getString(R.string.txt_error_bt_le_unavailable);
                    break;
                case 2101:
                    errorMsg = context.getString(R.string.txt_error_bt_le_not_turned_on);
                    break;
                case 2103:
                    errorMsg = context.getString(R.string.txt_error_loc_permission_denied);
                    break;
                case 2100:
                    errorMsg = context.getString(R.string.txt_error_loc_not_turned_on);
                    break;
                case 2001:
                    errorMsg = context.getString(R.string.txt_error_network_unavailable);
                    break;
                case 2502:
                    errorMsg = context.getString(R.string.txt_error_not_initialized);
                    break;
                case 2200:
                    errorMsg = context.getString(R.string.txt_error_invalid_config_json);
                    break;
                case 2201:
                    errorMsg = context.getString(R.string.txt_error_invalid_parametres);
                    break;
                case 2202:
                    // The only case built from a literal instead of a string resource, so it is
                    // not localized.
                    errorMsg = "Service unavailable for the given init parameters";
                    break;
                case 2501:
                    errorMsg = context.getString(R.string.txt_error_un_supported_mode);
                    break;
                case 2004:
                    errorMsg = context.getString(R.string.txt_error_invalid_date_time);
                    break;
                case 2300:
                    errorMsg = context.getString(R.string.txt_error_configuration_not_received);
                    break;
                case 160:
                    errorMsg = context.getString(R.string.txt_error_init_error_uninitialized_httpmanager);
                    break;

                case 2500:
                    errorMsg = context.getString(R.string.txt_error_sdk_expired);
                    break;
                // Every code not listed above, for example 0 or 9999, gets the default resource
                // text.
                default:
                    errorMsg = context.getString(R.string.txt_error_default);
                    break;
            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            // getMessage may be null, so the method can return null.
            errorMsg = ex.getMessage();
        }

        return errorMsg;
    }

}
