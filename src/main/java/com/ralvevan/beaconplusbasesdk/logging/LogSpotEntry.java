/*
 * Builds the spot-entry log record for a detected device, tagged with the device's deployment id.
 * The message is built once in the constructor: log code 3002, the current time in milliseconds,
 * spot id, device id, the fixed value 1001, RSSI and battery, joined by commas.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import com.ralvevan.beaconplusbasesdk.BPDevice;

public class LogSpotEntry extends Log {

    public LogSpotEntry(BPDevice device) {
        super(LogType.SPOT_ENTRY_LOG, device.getDeploymentId());
        buildLogMessage(device);
    }

    @Override
    void buildLogMessage(BPDevice device) {
        logMessage = super.getLogType().getLogCode() +
                "," +
                System.currentTimeMillis() +
                "," +
                device.getSpotId() +
                "," +
                device.getId() +
                "," +
                "1001" +
                "," +
                device.getRssi() +
                "," +
                device.getBattery();
    }
}
