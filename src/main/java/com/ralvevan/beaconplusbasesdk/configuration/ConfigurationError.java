package com.ralvevan.beaconplusbasesdk.configuration;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.utils.SDKErrorBuilder;

/**
 * Configuration error class for holding error information and error messages.
 */

public class ConfigurationError extends BeaconPlusError {

    /**
     * This method contains constructor of configuration error.
     *
     * @param errorCode contains error code.
     */
    public ConfigurationError(int errorCode) {
        // The message is derived from the code, so callers pass only the code, for example 2200.
        super(errorCode, SDKErrorBuilder.generateErrorMessage(errorCode));
    }
}
