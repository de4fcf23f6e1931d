/*
 * Result of a log upload request made through LogApiManager.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;

interface InternalLogAPICallback {

    void onLogsUploaded();

    void onLogUploadError(BeaconPlusError error);

}
