package com.ralvevan.beaconplusbasesdk.scanning;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;

/**
 * Package-private, so only classes in the scanning package can implement or call it.
 */
interface InternalScanningCallback {

    /**
     * Called when scanning started successfully.
     */
    void onScanStarted();

    /**
     * Called when scanning stopped.
     */
    void onScanStopped(boolean error, BeaconPlusError beaconPlusError);

    /**
     * Called when there is an error during scanning
     */
    void onScanError(BeaconPlusError beaconPlusError);

    /**
     * Notifies about a new detected beacon
     */
    void onDeviceDetected();
}
