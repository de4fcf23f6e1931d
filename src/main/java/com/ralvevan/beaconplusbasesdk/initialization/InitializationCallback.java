/*
 * Public listener that receives the final result of SDK initialization.
 */
package com.ralvevan.beaconplusbasesdk.initialization;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;

public interface InitializationCallback {

    void onInitializationSuccess();

    void onInitializationFailure(BeaconPlusError error);

}
