/*
 * Static helpers for date formatting, hex encoding, connectivity and location checks, query-string
 * building, UUIDs from bytes and a stored per-install ID. getUniqueInstallerId reads the ID from
 * Preferences. When it is empty, it builds one with createInstallerId, which hashes the current
 * time plus ANDROID_ID through MD5 and toHex. It saves the ID only if it is non-empty, so later
 * calls return the saved value. createInstallerId needs the BeaconPlusManager singleton and its
 * mSdkContext.
 */
package com.ralvevan.beaconplusbasesdk.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Utilities {

    private Utilities() {
    }

    /*Method to parse the specified epoch to readable date*/
    public static String getDate(long epochTime, String format) {
        // Negative epochs give ""; zero formats as the epoch start.
        if (epochTime < 0L) {
            return "";
        }

        // A new formatter per call; it uses the default locale and time zone, and a bad pattern
        // throws IllegalArgumentException, which is not caught.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date(epochTime));
    }

    /**
     * Two uppercase characters per byte; {0x0A, (byte) 0xFF} gives "0AFF". A null array throws
     * NullPointerException.
     */
    public static String bytesToHex(byte[] data) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[data.length * 2];
        for (int j = 0; j < data.length; j++) {
            // The mask lifts negative bytes to 0–255, so -1 becomes 255 and then "FF".
            int v = data[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static boolean isOnline(Context context) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline; any exception also leaves false.
            isOnline = (netInfo != null && netInfo.isConnected());
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }

        return isOnline;
    }

    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(Context context) {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A null manager throws inside the try below and gives false.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {

            // If this check throws, the network check is skipped and both flags stay false.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled |= lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }

        // True when either provider is enabled.
        return gps_enabled || network_enabled;
    }

    /**
     * Joins key=value pairs with "&", both sides encoded as UTF-8 form data; {"a b": "c&d"} gives
     * "a+b=c%26d". The order follows the map's iteration.
     */
    public static String encodeUrl(final Map<String, String> parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return sb.toString();
    }

    /**
     * Reads the first 16 bytes big-endian and ignores the rest; fewer than 16 throw
     * BufferUnderflowException.
     */
    public static UUID getGuidFromByteArray(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        long high = bb.getLong();
        long low = bb.getLong();
        return new UUID(high, low);
    }

    public static String getUniqueInstallerId() {
        try {
            String id = Preferences.getPreference("bcnsdk-unique-install-id", "");
            if (id == null || 0 >= id.length()) {
                id = createInstallerId();
                // Saved only when non-empty, so a failed creation is retried on the next call.
                if (id != null && 0 < id.length()) {
                    Preferences.setPreference("bcnsdk-unique-install-id", id);
                }
            }
            return id;
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        // Reached only when an exception was thrown.
        return "";
    }

    private static String createInstallerId() {
        Context context = null;
        try {
            BeaconPlusManager instanceManager = BeaconPlusManager.getInstance(null);
            context = instanceManager.mSdkContext;
        } catch (RuntimeException ex) {
            Logger.printStackTrace(ex);
            return "";
        }
        //noinspection ConstantConditions
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String timePart = System.currentTimeMillis() + "";
        // A null ANDROID_ID is joined as the text "null".
        return MD5(timePart + androidId);
    }

    /**
     * The 16-byte digest becomes 32 lowercase hex characters; any exception returns null.
     */
    private static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes("ASCII"));
            return toHex(array);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return null;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // For a byte argument, %x adds 256 to negative values, so -1 prints "ff" and every
            // byte gives exactly two characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

}
