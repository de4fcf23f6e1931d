/*
 * Builds the metadata log record, a comma-separated line of the log code, the Bluetooth address
 * with colons removed, a fixed version string and the Android release. The constructor passes
 * deployment id 0 and no device, so the message depends only on the SDK context and the platform.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import android.os.Build;
import android.provider.Settings;

import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.utils.Logger;

public class LogMetaData extends Log {

    public LogMetaData() {
        super(LogType.LOG_META_DATA, 0L);
        buildLogMessage(null);
    }

    @Override
    void buildLogMessage(BPDevice device) {

        String mac;

        // A null setting leaves the address empty. Without an SDK context the exception is
        // logged and logMessage stays unset.
        try {
            mac = Settings.Secure.getString(BeaconPlusManager.getInstance(null).mSdkContext.getContentResolver(), "bluetooth_address");
            mac = mac == null ? "" : mac.replace(":", "");
            // Example: address AA:BB:CC:DD:EE:FF on Android 10 gives
            // "3000,AABBCCDDEEFF,1.0.3,Android 10".
            logMessage = super.getLogType().getLogCode() +
                    "," +
                    mac +
                    "," +
                    "1.0.3" +
                    "," +
                    "Android " +
                    Build.VERSION.RELEASE;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
}
