/*
 * Builds the spot-exit log record for a device, tagged with its deployment id. The message is
 * built once in the constructor and has the same fields as the spot-entry record, but starts with
 * log code 3003.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import com.ralvevan.beaconplusbasesdk.BPDevice;

public class LogSpotExit extends Log {

    public LogSpotExit(BPDevice device) {
        super(LogType.SPOT_EXIT_LOG, device.getDeploymentId());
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
