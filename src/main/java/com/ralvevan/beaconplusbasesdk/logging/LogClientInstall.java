/*
 * Log record for a client install. Its message joins the log code, the current time in
 * milliseconds, the device Bluetooth address without colons, the fixed "1.0.3" string and
 * "Android" with the OS release.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import android.os.Build;
import android.provider.Settings;

import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.utils.Logger;

public class LogClientInstall extends Log {

    public LogClientInstall() {
        super(LogType.CLIENT_INSTALL_LOG, DEFAULT_DEPLOYMENT_ID);
        buildLogMessage(null);
    }

    @Override
    void buildLogMessage(BPDevice bpDevice) {
        try {
            // getString returns null when the setting is absent; the address is then left
            // empty. Colons are removed from the address.
            String bluetoothAddress = Settings.Secure.getString(BeaconPlusManager.getInstance(null).mSdkContext.getContentResolver(), "bluetooth_address");
            bluetoothAddress = bluetoothAddress == null ? "" : bluetoothAddress.replace(":", "");
            String sdkVersionFake = "1.0.3";
            this.logMessage = super.getLogType().getLogCode() + Log.LOG_SEPARATOR + System.currentTimeMillis() + Log.LOG_SEPARATOR + bluetoothAddress + Log.LOG_SEPARATOR + sdkVersionFake + ",Android " + Build.VERSION.RELEASE;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
}
