/*
 * Static wrapper over one private SharedPreferences file, plus one extra file per deployment id
 * that holds that deployment's configuration JSON. initializePreferences must run first. Until
 * then, getters return their default or an empty set, and setters do nothing. String, long and
 * boolean reads are memoised in in-memory maps that the setters update and clearPreference
 * empties. Known deployment ids are stored as a JSON array string under KEY_DEPLOYMENT_IDS, and
 * saveConfiguration and removeConfiguration keep that array in step with the per-deployment files.
 */
package com.ralvevan.beaconplusbasesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {
    private static final String TAG = "Preferences";
    private static final String PREFERENCE_NAME = "bcnsdk-preferences.pref";
    /**
     * The %s is filled with the deployment id, so id 42 maps to the file "bcnsdk-config-42.pref".
     */
    private static final String PREFERENCE_NAME_CONFIG = "bcnsdk-config-%s.pref";
    private static volatile SharedPreferences mInstance = null;
    /**
     * Each type has its own cache keyed only by preference key. The maps are plain HashMaps with
     * no locking, and string sets are never cached.
     */
    private static Map<String, String> mSoftStringCache = new HashMap<>();
    private static Map<String, Long> mSoftLongCache = new HashMap<>();
    private static Map<String, Boolean> mSoftBooleanCache = new HashMap<>();

    public static final String KEY_FLAG_CLIENT_INSTALL_LOG = "bcnsdk-flag-client-install-log";
    public static final String KEY_ACTIVE_SCANS = "bcnsdk-active-scans";
    public static final String KEY_DEPLOYMENT_IDS = "bcnsdk-deployment-ids";
    public static final String KEY_CONFIG_JSON_STRING = "bcnsdk-config-json";
    public static final String KEY_SDK_EXPIRES = "bcnsdk-config-sdk-expires";
    public static final String KEY_CORE_API_BASE = "bcnsdk-core-api-base";
    public static final String KEY_UNIQUE_INSTALL_ID = "bcnsdk-unique-install-id";
    public static final String KEY_SDK_MODE = "bcnsdk-mode";
    public static final String KEY_SCANS_TO_RESUME = "bcnsdk-scans-to-resume";

    public static final String STATUS_YES = "bcnsdk-value-yes";
    public static final String STATUS_NO = "bcnsdk-value-no";

    private Preferences () {

    }

    public static void initializePreferences (Context context) {
        if (mInstance == null) {
            synchronized (SharedPreferences.class) {
                if (mInstance == null) {
                    mInstance = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                }
            }
        }
    }

    public static String getPreference (String key, final String def) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return def;
        }

        // Tests containsKey rather than the value, so a cached null is returned as-is without
        // rereading.
        if (mSoftStringCache.containsKey(key)) return mSoftStringCache.get(key);

        // On a miss the value read, possibly the default, is cached. If the key is absent, a first
        // call with default "a" caches "a", and a later call with default "b" still returns "a".
        String value = mInstance.getString(key, def);
        mSoftStringCache.put(key, value);
        return value;
    }

    public static long getPreference(String key, final long def) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return def;
        }

        if (mSoftLongCache.containsKey(key)) return mSoftLongCache.get(key);

        long value = mInstance.getLong(key, def);
        mSoftLongCache.put(key, value);
        return value;
    }

    public static boolean getPreference(String key, final boolean def) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return def;
        }

        if (mSoftBooleanCache.containsKey(key)) return mSoftBooleanCache.get(key);

        boolean value = mInstance.getBoolean(key, def);
        mSoftBooleanCache.put(key, value);
        return value;
    }

    public static JSONArray getPreference (String key, final JSONArray def) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return def;
        }

        try {
            // Goes through the string cache with a "[]" default, so a missing key yields an empty
            // array rather than def. The def argument is returned only for unparseable text or
            // uninitialised preferences.
            String value = getPreference(key, "[]");

            return new JSONArray(value);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
            return def;
        }
    }

    public static Set<String> getPreference (String key) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return new HashSet<>();
        }
        // Read straight from SharedPreferences every time, with no memoisation.
        return mInstance.getStringSet(key, new HashSet<String>());
    }

    public static void setPreference(String key, final String value) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return;
        }
        SharedPreferences.Editor editor = mInstance.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously. The cache is updated at once, so later reads in
        // this process see the new value immediately.
        editor.apply();
        mSoftStringCache.put(key, value);
    }

    public static void setPreference(String key, final long value) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return;
        }
        SharedPreferences.Editor editor = mInstance.edit();
        editor.putLong(key, value);
        editor.apply();
        mSoftLongCache.put(key, value);
    }

    public static void setPreference (String key, final boolean value) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return;
        }
        SharedPreferences.Editor editor = mInstance.edit();
        editor.putBoolean(key, value);
        editor.apply();
        mSoftBooleanCache.put(key, value);
    }

    public static void setPreference (String key, Set<String> values) {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return;
        }
        SharedPreferences.Editor editor = mInstance.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    public static void clearPreference () {
        if (mInstance == null) {
            Logger.e(TAG, "Preference not initialised yet.");
            return;
        }
        SharedPreferences.Editor editor = mInstance.edit();
        // Clears only the main preference file. The per-deployment configuration files keep their
        // contents.
        editor.clear();
        editor.apply();
        mSoftStringCache.clear();
        mSoftLongCache.clear();
        mSoftBooleanCache.clear();
    }

    /**
     * Adds the id to the stored list only if it is missing, then overwrites the config JSON in
     * that deployment's file. This needs BeaconPlusManager.getInstance(null) to already hold an
     * sdk context. Any exception, including a malformed stored array, is logged and swallowed.
     */
    public static void saveConfiguration (long deploymentId, String jsonObject) {
        try {
            String deploymentIdArray = getPreference(KEY_DEPLOYMENT_IDS, "[]");
            JSONArray array = new JSONArray(deploymentIdArray);
            int i = 0;

            // Linear search. For a stored list [1,7] and id 7, i stops at 1 and nothing changes.
            // For id 9, i reaches 2, which equals the length, so the list becomes [1,7,9].
            while (i < array.length() && array.optLong(i) != deploymentId) {
                i++;
            }

            if (i == array.length()) {
                array.put(deploymentId);
                setPreference(KEY_DEPLOYMENT_IDS, array.toString());
            }

            SharedPreferences preferences = BeaconPlusManager.getInstance(null)
                    .mSdkContext.getSharedPreferences(String.format(PREFERENCE_NAME_CONFIG, String.valueOf(deploymentId)), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_CONFIG_JSON_STRING, jsonObject);
            editor.apply();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Rebuilds the id list without this id and always writes it back. The deployment's config file
     * is cleared only if an entry was actually removed. For example, [1,7] with id 7 becomes [1]
     * and clears the file, while id 9 leaves both unchanged.
     */
    public static void removeConfiguration (long deploymentId) {
        try {
            String deploymentIdArray = getPreference(KEY_DEPLOYMENT_IDS, "[]");
            JSONArray array = new JSONArray(deploymentIdArray);
            JSONArray filteredArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                long id = array.optLong(i);

                if (id != deploymentId) {
                    filteredArray.put(id);
                }
            }
            setPreference(KEY_DEPLOYMENT_IDS, filteredArray.toString());

            if (array.length() != filteredArray.length()) {
                SharedPreferences preferences = BeaconPlusManager.getInstance(null)
                        .mSdkContext.getSharedPreferences(String.format(PREFERENCE_NAME_CONFIG, String.valueOf(deploymentId)), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();

            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Uses the caller's context rather than the manager's. A missing config yields an empty
     * JSONObject, and null is returned only when the stored text fails to parse or an exception is
     * thrown.
     */
    public static JSONObject fetchConfiguration (Context context, long deploymentId) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    String.format(PREFERENCE_NAME_CONFIG, String.valueOf(deploymentId)), Context.MODE_PRIVATE
            );
            String configJson = preferences.getString(KEY_CONFIG_JSON_STRING, "{}");

            return new JSONObject(configJson);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
    }
}
