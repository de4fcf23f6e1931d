/*
 * Internal steps of the initialization sequence that InitializationManager implements.
 */
package com.ralvevan.beaconplusbasesdk.initialization;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;

interface InternalInitializationCallback {

    void onCoreApiBaseReceived(String coreApiBase);

    void onBluetoothVerified();

    void onConfigurationReceived();

    void onInitializationError(BeaconPlusError error);

}
