/*
 * Declares the callbacks a scanner reports through: scan start, stop and failure tagged with a
 * scanner instance id, spot entry and exit, single found devices, and batched scan results.
 */
package com.ralvevan.beaconplusbasesdk.scanning;

import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;

import java.util.ArrayList;

public interface ScanNotifier {
    void onStartScanning(long scannerInstanceId);
    void onStopScanning(long scannerInstanceId);
    void onSpotEntry(BPDevice bpDevice);
    void onSpotExit(BPDevice bpDevice);
    void onFoundBeacon(BPDevice bpDevice);
    void onScanResult(ArrayList<BPDevice> foundBPDevices);
    void onScanFailure(BeaconPlusError beaconPlusError, long scannerInstanceId);
}
