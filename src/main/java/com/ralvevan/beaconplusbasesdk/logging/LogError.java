package com.ralvevan.beaconplusbasesdk.logging;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.utils.SDKErrorBuilder;

public class LogError extends BeaconPlusError {

    /**
     * @param errorCode Error code of the logging failure
     */
    public LogError(int errorCode) {
        super(errorCode, SDKErrorBuilder.generateErrorMessage(errorCode));
    }

}
