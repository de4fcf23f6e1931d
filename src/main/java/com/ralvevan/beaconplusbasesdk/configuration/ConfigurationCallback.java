package com.ralvevan.beaconplusbasesdk.configuration;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;

/**
 * Interface implemented by those classes who want to know about the configuration status.
 */
public interface ConfigurationCallback {
    /**
     * This method is used to update state of configuration process success.
     */
    void onConfigurationSuccess();

    /**
     * This method is used to update state of configuration process failed.
     *
     * @param configurationError contains configuration error code.
     */
    void onConfigurationFailure(BeaconPlusError configurationError);
}
