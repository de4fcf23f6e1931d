/*
 * Lists the server routes the SDK calls and builds their full URLs. String.format fills each path
 * template with the caller's arguments. Forwarding routes get a fixed base. Other routes get a
 * base read from preferences. When parameters are given, a URL-encoded query string is appended.
 */
package com.ralvevan.beaconplusbasesdk.http;

import com.ralvevan.beaconplusbasesdk.utils.Preferences;
import com.ralvevan.beaconplusbasesdk.utils.Utilities;

import java.util.Map;

public enum ApiEndPoint {

    FORWARD("api/forwardServer/%s", true),
    CONFIG("api/config");

    private final String endPoint;
    public final boolean isForwardingServer;

    ApiEndPoint(String endPoint, boolean isForwardingServer) {
        this.endPoint = endPoint;
        this.isForwardingServer = isForwardingServer;
    }

    ApiEndPoint(String endPoint) {
        this.endPoint = endPoint;
        isForwardingServer = false;
    }

    /**
     * Forwarding routes never read the base preference. Other routes use the stored base, or the
     * built-in one when the preference is unset.
     */
    public String getAPIUrl(Object... data) {
        if (isForwardingServer) {
            return "http://192.168.2.43:8080/PlatformInit/" + getEndPoint(data);
        }
        return Preferences.getPreference("bcnsdk-core-api-base", "http://192.168.2.43:8080/PlatformInit/") + getEndPoint(data);
    }

    public String getAPIUrl(Map<String, String> parameters, Object... data) {
        if (parameters == null || parameters.isEmpty()) {
            return getAPIUrl(data);
        } else {
            return getAPIUrl(data) + "?" + Utilities.encodeUrl(parameters);
        }
    }

    public String getEndPoint(Object... data) {
        // For FORWARD with data "abc" this gives "api/forwardServer/abc". CONFIG has no format
        // specifiers, so any arguments are ignored.
        return String.format(endPoint, data);
    }
}
