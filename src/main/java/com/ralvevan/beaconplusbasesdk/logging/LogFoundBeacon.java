/*
 * Log record for a found beacon, with the fields joined by LOG_SEPARATOR. The message order is log
 * code, time in milliseconds, device ID, a fixed 1001, RSSI and battery.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import com.ralvevan.beaconplusbasesdk.BPDevice;

public class LogFoundBeacon extends Log {

    public LogFoundBeacon(BPDevice bpDevice) {
        super(LogType.DEVICE_FOUND_LOG, bpDevice.getDeploymentId());
        buildLogMessage(bpDevice);
    }

    @Override
    void buildLogMessage(BPDevice bpDevice) {
        this.logMessage = super.getLogType().getLogCode() + Log.LOG_SEPARATOR + System.currentTimeMillis() + Log.LOG_SEPARATOR + bpDevice.getId() + Log.LOG_SEPARATOR + "1001" + Log.LOG_SEPARATOR + bpDevice.getRssi() + Log.LOG_SEPARATOR + bpDevice.getBattery();
    }

}
