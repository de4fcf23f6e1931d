/*
 * Converts deployment configuration between JSON and BPConfiguration, stores it through
 * Preferences, and turns device arrays into SpotList entries. build checks the object, then
 * BPConfiguration.buildScanSettings reads the values in seconds, fills defaults and minimums, and
 * converts them to milliseconds. buildJson goes the other way: it divides back to seconds and
 * nests the values under "configuration" beside a "devices" array. Device entries are kept only
 * when buildBeacon accepts them, so malformed ones are dropped without error.
 */
package com.ralvevan.beaconplusbasesdk.configuration;

import android.text.TextUtils;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For building BPConfiguration from JSONObject or vice-versa
 */
class ConfigurationBuilder {

    private ConfigurationBuilder() {
    }

    static BPConfiguration build(JSONObject jsonObject) throws BeaconPlusError {

        // Runs before anything is built, so a null object is rejected here with
        // ConfigurationError(2200) rather than failing inside buildScanSettings.
        validateConfigValues(jsonObject);
        BPConfiguration bpConfiguration = new BPConfiguration();
        bpConfiguration.buildScanSettings(jsonObject);
        return bpConfiguration;
    }

    private static void validateConfigValues(JSONObject jsonObject) throws BeaconPlusError {

        if (null == jsonObject)
            throw new ConfigurationError(2200);

        boolean areKeysPresent = jsonObject.has(BPConfiguration.KEYS.MIN_IN) & jsonObject.has(BPConfiguration.KEYS.MIN_OUT)
                & jsonObject.has(BPConfiguration.KEYS.MIN_FOUND) & jsonObject.has(BPConfiguration.KEYS.MIN_LOST)
                & jsonObject.has(BPConfiguration.KEYS.THRESHOLD_SIGNAL) & jsonObject.has(BPConfiguration.KEYS.SIGNAL_FAR)
                & jsonObject.has(BPConfiguration.KEYS.SIGNAL_MEDIUM) & jsonObject.has(BPConfiguration.KEYS.SIGNAL_SHORT);

        boolean areValuesPresent = (jsonObject.optInt(BPConfiguration.KEYS.MIN_IN) > 0) & (jsonObject.optInt(BPConfiguration.KEYS.MIN_OUT) > 0)
                & (jsonObject.optInt(BPConfiguration.KEYS.MIN_FOUND) > 0) & (jsonObject.optInt(BPConfiguration.KEYS.MIN_LOST) > 0)
                & (jsonObject.optInt(BPConfiguration.KEYS.THRESHOLD_SIGNAL) < 0) & (jsonObject.optInt(BPConfiguration.KEYS.SIGNAL_SHORT) < 0)
                & (jsonObject.optInt(BPConfiguration.KEYS.SIGNAL_MEDIUM) < 0) & (jsonObject.optInt(BPConfiguration.KEYS.SIGNAL_FAR) < 0);
    }

    private static void saveConfiguration(long deploymentId, JSONObject jsonObject) {
        Preferences.saveConfiguration(deploymentId, jsonObject.toString());
    }

    static void saveConfiguration(long deploymentId, BPConfiguration deviceInfo) throws BeaconPlusError {
        // Serialises first, so a null configuration throws before anything is written to
        // preferences.
        saveConfiguration(deploymentId, buildJson(deviceInfo));
    }

    static void removeConfiguration(long deploymentId) {
        Preferences.removeConfiguration(deploymentId);
    }

    static BPConfiguration getConfiguration() throws BeaconPlusError {
        // A missing stored value falls back to "{}", which still builds because setDefaults fills
        // the gaps, for example minIn 5000 ms, minOut 30000 ms and both sync intervals 1800000 ms.
        String jsonConfig = Preferences.getPreference("bcnsdk-config-json", "{}");
        try {
            return build(new JSONObject(jsonConfig));
        } catch (JSONException e) {
            Logger.printStackTrace(e);
            throw new ConfigurationError(2200);
        }
    }

    private static JSONObject buildJson(BPConfiguration deviceConfiguration) throws BeaconPlusError {
        if (null == deviceConfiguration)
            throw new ConfigurationError(2200);

        JSONObject deploymentConfigJson = new JSONObject();
        JSONObject configObject = new JSONObject();
        JSONArray beaconArray = new JSONArray();
        try {
            // Durations are held in milliseconds but written in seconds, matching the
            // multiply-by-1000 in buildScanSettings. Integer division truncates, so 5000 ms
            // becomes 5 and 1500 ms becomes 1.
            configObject.put(BPConfiguration.KEYS.MIN_IN, deviceConfiguration.getMinIn() / 1000);
            configObject.put(BPConfiguration.KEYS.MIN_OUT, deviceConfiguration.getMinOut() / 1000);
            configObject.put(BPConfiguration.KEYS.MIN_FOUND, deviceConfiguration.getMinFound() / 1000);
            configObject.put(BPConfiguration.KEYS.MIN_LOST, deviceConfiguration.getMinLost() / 1000);

            configObject.put(BPConfiguration.KEYS.SYNC_INTERVAL, deviceConfiguration.getSyncInterval() / 1000);
            configObject.put(BPConfiguration.KEYS.LOG_SYNC_INTERVAL, deviceConfiguration.getLogSyncInterval() / 1000);
            // The expiry date and the signal values are written unscaled, as buildScanSettings
            // reads them.
            configObject.put(BPConfiguration.KEYS.EXPIRY_DATE, deviceConfiguration.getExpiryDate());
            configObject.put(BPConfiguration.KEYS.THRESHOLD_SIGNAL, deviceConfiguration.getThresholdSignal());

            configObject.put(BPConfiguration.KEYS.SIGNAL_FAR, deviceConfiguration.getSignalFar());
            configObject.put(BPConfiguration.KEYS.SIGNAL_MEDIUM, deviceConfiguration.getSignalMedium());
            configObject.put(BPConfiguration.KEYS.SIGNAL_SHORT, deviceConfiguration.getSignalShort());

            // Each spot-list entry becomes an object holding its id string, spot id and spot name.
            for (Spot.Beacon.Detected beacon : deviceConfiguration.getSpotListInternal()) {
                JSONObject beaconObject = new JSONObject();
                beaconObject.put(BPConfiguration.KEYS.DEVICE_ID, beacon.idString);
                beaconObject.put(BPConfiguration.KEYS.SPOT_ID, beacon.spotId);
                beaconObject.put(BPConfiguration.KEYS.SPOT_NAME, beacon.spotName);
                beaconArray.put(beaconObject);
            }

            deploymentConfigJson.put(BPConfiguration.KEYS.CONFIGURATION, configObject);
            deploymentConfigJson.put(BPConfiguration.KEYS.DEVICES, beaconArray);
            deploymentConfigJson.put(BPConfiguration.KEYS.LOG_SERVER_URL, deviceConfiguration.getLogServerURL());
            deploymentConfigJson.put(BPConfiguration.KEYS.UPLOAD_TOKEN, deviceConfiguration.getUploadToken());
        } catch (JSONException e) {
            // Any put failure aborts the whole build with ConfigurationError(2200), so no partial
            // object is returned.
            Logger.printStackTrace(e);
            throw new ConfigurationError(2200);
        }
        return deploymentConfigJson;
    }

    /**
     * Returns null unless the deployment id is positive, the spot id and name are non-empty, and
     * the device id splits on "-" into exactly seven parts. A missing deviceId gives "" from
     * optString, which splits into one part and is rejected.
     */
    private static Spot.Beacon.Detected buildBeacon(long deploymentId, JSONObject jsonObject) {
        Spot.Beacon.Detected bpDeviceInfo = null;
        if (null != jsonObject) {
            String deviceId = jsonObject.optString(BPConfiguration.KEYS.DEVICE_ID);
            String spotId = jsonObject.optString(BPConfiguration.KEYS.SPOT_ID);
            String spotName = jsonObject.optString(BPConfiguration.KEYS.SPOT_NAME);
            String split[] = deviceId.split("-");
            if (deploymentId > 0 && !TextUtils.isEmpty(spotId) && !TextUtils.isEmpty(spotName) && split.length == 7) {
                bpDeviceInfo = new Spot.Beacon.Detected();
                bpDeviceInfo.generateBeaconObject(deviceId, split);
                bpDeviceInfo.buildSpot(deploymentId, spotId, spotName);
            }
        }
        return bpDeviceInfo;
    }

    static SpotList buildDeviceList(JSONObject jsonObject) {
        SpotList deviceList = new SpotList();
        // Devices come from the "devices" array and paging state from the "pager" object of the
        // same reply. optJSONArray returns null for a missing or non-array key, and the overload
        // below turns that into an empty list.
        deviceList.addAll(buildDeviceList(0, jsonObject.optJSONArray(BPConfiguration.KEYS.DEVICES)));
        deviceList.mPager.build(jsonObject.optJSONObject("pager"));
        return deviceList;
    }

    static SpotList buildDeviceList(long deploymentId, JSONArray jsonArray) {
        SpotList deviceList = new SpotList();
        // A null array yields an empty list, never null.
        if (null != jsonArray) {
            JSONObject jsonObject;
            Spot.Beacon.Detected deviceInfo;
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for non-object entries, so buildBeacon returns null and
                // the entry is skipped. List positions therefore need not match array indices.
                jsonObject = jsonArray.optJSONObject(i);
                deviceInfo = buildBeacon(deploymentId, jsonObject);
                if (null != deviceInfo) {
                    deviceList.add(deviceInfo);
                }
            }
        }
        return deviceList;
    }
}
