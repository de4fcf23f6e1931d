package com.pelroria.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;

import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.configuration.BPConfiguration;
import com.ralvevan.beaconplusbasesdk.configuration.BPDeployment;
import com.ralvevan.beaconplusbasesdk.initialization.InitializationCallback;
import com.ralvevan.beaconplusbasesdk.initialization.SdkMode;
import com.ralvevan.beaconplusbasesdk.scanning.ScanNotifier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules of the beacon library that the attendance scan rests on, through the calls the attendance
 * screen makes (init without a server, the class's deployment configuration, start and stop of its
 * scan): reading a beacon's id from its advertisement, matching the beacon to a student, and the scan
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {

    static final long DEPLOYMENT = 10L;
    static final String UUID = "6f2b7c10-3a5d-4e8b-9c1f-2d4e6a8b0c11";
    /** The thresholds the attendance screen configures. */
    static final String ATTENDANCE_THRESHOLDS = "{\"minIn\": \"5\", \"minFound\": \"60\", \"minOut\": \"15\", \"minLost\": \"60\","
            + " \"signalShort\": \"-35\", \"signalMedium\": \"-50\", \"signalFar\": \"-70\"}";

    private final List<ArrayList<BPDevice>> results = new CopyOnWriteArrayList<>();
    private final List<BeaconPlusError> failures = new CopyOnWriteArrayList<>();
    private final ScanNotifier notifier = new ScanNotifier() {
        @Override
        public void onStartScanning(long scannerInstanceId) {
        }

        @Override
        public void onStopScanning(long scannerInstanceId) {
        }

        @Override
        public void onSpotEntry(BPDevice bpDevice) {
        }

        @Override
        public void onSpotExit(BPDevice bpDevice) {
        }

        @Override
        public void onFoundBeacon(BPDevice bpDevice) {
        }

        @Override
        public void onScanResult(ArrayList<BPDevice> foundBPDevices) {
            results.add(foundBPDevices);
        }

        @Override
        public void onScanFailure(BeaconPlusError beaconPlusError, long scannerInstanceId) {
            failures.add(beaconPlusError);
        }
    };
    private BeaconPlusManager beacons;
    private boolean scanning;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneBluetooth.setUp();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        beacons = BeaconPlusManager.getInstance(app);
        beacons.init(SdkMode.WITHOUT_SERVER, new InitializationCallback() {
            @Override
            public void onInitializationSuccess() {
            }

            @Override
            public void onInitializationFailure(BeaconPlusError error) {
                throw new AssertionError("init without a server failed: " + error.getErrorCode());
            }
        });
    }

    @After
    public void stopScan() throws BeaconPlusError {
        if (scanning) {
            beacons.stopScanning(DEPLOYMENT, notifier);
            PhoneBluetooth.runScanService();
        }
    }

    @Test
    public void anAdvertisementIsReadAsItsBeaconsUuidMajorAndMinor() throws Exception {
        configure(ATTENDANCE_THRESHOLDS, "[{\"deviceId\": \"" + UUID + "-257-7\", \"spotName\": \"Anu Nair\", \"spotId\": \"1001\"},"
                + " {\"deviceId\": \"" + UUID + "-1-7\", \"spotName\": \"Rahul Iyer\", \"spotId\": \"1002\"}]");
        startScan();

        // Another beacon, an Eddystone frame and a cut-off advertisement are not any student's beacon.
        PhoneBluetooth.advertise(PhoneBluetooth.iBeacon("0c9d8e7f-6a5b-4c3d-8e2f-1a0b9c8d7e12-257-7"), -55);
        PhoneBluetooth.advertise(new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE, 0x17, 0x16, (byte) 0xAA,
                (byte) 0xFE, 0x00, (byte) 0xEE, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x01, 0x00, 0x00}, -50);
        PhoneBluetooth.advertise(java.util.Arrays.copyOf(PhoneBluetooth.iBeacon(UUID + "-1-7"), 20), -50);
        // The major takes two bytes: 257 is not 1.
        PhoneBluetooth.advertise(PhoneBluetooth.iBeacon(UUID + "-257-7"), -60);

        List<BPDevice> found = scanUntilFound();
        assertEquals(1, found.size());
        assertEquals(UUID + "-257-7", found.get(0).getId());
        assertEquals("1001", found.get(0).getSpotId());
        assertEquals("Anu Nair", found.get(0).getSpotName());
        assertEquals(DEPLOYMENT, found.get(0).getDeploymentId());
        assertEquals(-60, found.get(0).getRssi());
    }

    @Test
    public void aBeaconIsMatchedToTheStudentWhoseBeaconIdItCarries() throws Exception {
        // As the attendance screen lists them: a beacon id in capitals, a student without a beacon
        // ("null") and an id without its minor.
        configure(ATTENDANCE_THRESHOLDS, "[{\"deviceId\": \"" + UUID.toUpperCase() + "-201-1005\", \"spotName\": \"Arun Nair\", \"spotId\": \"1005\"},"
                + " {\"deviceId\": \"null\", \"spotName\": \"Kiran Das\", \"spotId\": \"1006\"},"
                + " {\"deviceId\": \"" + UUID + "-201\", \"spotName\": \"Farah Khan\", \"spotId\": \"1007\"}]");
        List<BPDevice> devices = deployment().getDevices();
        assertEquals(1, devices.size());
        assertEquals("1005", devices.get(0).getSpotId());

        startScan();
        PhoneBluetooth.advertise(PhoneBluetooth.iBeacon(UUID + "-201-1005"), -65);

        List<BPDevice> found = scanUntilFound();
        assertEquals(1, found.size());
        assertEquals("1005", found.get(0).getSpotId());
        assertEquals(UUID.toUpperCase() + "-201-1005", found.get(0).getId());
    }

    @Test
    public void scanSettingsComeFromTheConfigurationWithinTheLibrarysBounds() throws Exception {
        BPConfiguration attendance = configure(ATTENDANCE_THRESHOLDS, "[]");
        assertEquals(5000, attendance.getMinIn());
        assertEquals(60000, attendance.getMinFound());
        assertEquals(30000, attendance.getMinOut());
        assertEquals(60000, attendance.getMinLost());
        assertEquals(-35, attendance.getSignalShort());
        assertEquals(-50, attendance.getSignalMedium());
        assertEquals(-70, attendance.getSignalFar());

        BPConfiguration outOfBounds = configure("{\"minFound\": \"0\", \"signalShort\": \"10\", \"signalFar\": \"-130\"}", "[]");
        assertEquals(5000, outOfBounds.getMinIn());
        assertEquals(60000, outOfBounds.getMinFound());
        assertEquals(-45, outOfBounds.getSignalShort());
        assertEquals(-70, outOfBounds.getSignalMedium());
        assertEquals(-90, outOfBounds.getSignalFar());

        // The phone scans with every advertisement reported as it comes, unfiltered.
        startScan();
        ShadowBluetoothLeScanner.ScanParams scan = PhoneBluetooth.scanner().getActiveScans().get(0);
        assertEquals(ScanSettings.SCAN_MODE_BALANCED, scan.scanSettings().getScanMode());
        assertEquals(0, scan.scanSettings().getReportDelayMillis());
        assertTrue(scan.scanFilters().isEmpty());

        // A deployment without a configuration has nothing to scan for.
        beacons.startScanning(11L, notifier);
        assertEquals(BeaconPlusError.Codes.CONFIGURATION_NOT_RECEIVED, failures.get(0).getErrorCode());
    }

    /** Hands the library the class's deployment as the attendance screen does, and returns what it made of it. */
    private BPConfiguration configure(String thresholds, String devices) throws JSONException, BeaconPlusError {
        beacons.addDeploymentConfiguration(DEPLOYMENT, new JSONObject("{\"configuration\": " + thresholds + ", \"devices\": " + devices + "}"));
        return deployment();
    }

    private BPConfiguration deployment() throws BeaconPlusError {
        for (BPDeployment deployment : beacons.getDeployments()) {
            if (deployment.getDeploymentId() == DEPLOYMENT) {
                return deployment.getConfiguration();
            }
        }
        throw new AssertionError("No deployment " + DEPLOYMENT);
    }

    private void startScan() {
        beacons.startScanning(DEPLOYMENT, notifier);
        scanning = true;
        PhoneBluetooth.runScanService();
    }

    /** The first scan result that lists a beacon. */
    private List<BPDevice> scanUntilFound() {
        PhoneBluetooth.scanUntil("a scan result with a beacon", () -> results.stream().anyMatch(r -> !r.isEmpty()));
        return results.stream().filter(r -> !r.isEmpty()).findFirst().get();
    }
}
