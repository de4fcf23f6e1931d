/*
 * Initialization failure whose message is looked up from its code. Code 2504 gets a fixed
 * null-context message instead.
 */
package com.ralvevan.beaconplusbasesdk.initialization;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.utils.SDKErrorBuilder;

public class InitializationError extends BeaconPlusError {

    public InitializationError(int errorCode) {
        super(errorCode, ((errorCode == 2504) ? "Context should not be null!" : SDKErrorBuilder.generateErrorMessage(errorCode)));
    }

}
