package com.ralvevan.beaconplusbasesdk.configuration;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;

import org.json.JSONObject;

/**
 * Internal for reporting {@link ConfigurationManager} callbacks.
 *
 */
interface InternalConfigurationCallback {

    /**
     * Called when the JSON for the configuration has been successfully
     * retrieved.
     *
     * @param configObject JSON of Configuration.
     */
    void onConfigurationJsonReceived(JSONObject configObject);

    /**
     * Called when the device list has been successfully retrieved and saved.
     */
    void onDeviceListSaved();

    /**
     * Called when a configuration error has occurred.
     *
     * @param error {@link BeaconPlusError}
     */
    void onConfigurationError(BeaconPlusError error);
}
