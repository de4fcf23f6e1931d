package com.pelroria.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.pelroria.host.StandIn;
import com.ralvevan.beaconplusbasesdk.scanning.ScanManager;
import com.ralvevan.beaconplusbasesdk.scanning.ScanService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The phone's Bluetooth and the beacons around it, for the tests of the beacon scan: Robolectric's
 * Bluetooth shadows stand for the phone's Bluetooth, and a beacon's advertisement reaches the scan
 * the beacon library started as the phone's Bluetooth stack hands it on (a ScanResult with the
 * advertisement's bytes). The library's scan service runs as Android runs an IntentService the app
 * started.
 */
final class PhoneBluetooth {

    private PhoneBluetooth() {
    }

    /** A phone with Bluetooth Low Energy (switched off) and location switched on. */
    static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Runs each start of the library's scan service that the app asked for since the last call, in
     * order, then the main looper (where the service schedules its scan).
     */
    static void runScanService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ScanService.class.getName())) {
                Robolectric.buildIntentService(ScanService.class, intent).create().handleIntent().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scans the phone's Bluetooth is running. */
    static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** The beacon's advertisement, received at the given signal strength, reaches every running scan. */
    static void advertise(byte[] advertisement, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7A:1E:00:00:01");
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, System.nanoTime());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner().getActiveScans()) {
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * The advertisement of an iBeacon with the given id (UUID-major-minor): the flags, then Apple's
     * manufacturer data with the type 0x02, length 0x15, the UUID, major, minor and measured power.
     */
    static byte[] iBeacon(String beaconId) {
        int split = beaconId.lastIndexOf('-', beaconId.lastIndexOf('-') - 1);
        String[] majorMinor = beaconId.substring(split + 1).split("-");
        UUID uuid = UUID.fromString(beaconId.substring(0, split));
        ByteBuffer bytes = ByteBuffer.allocate(30);
        bytes.put(new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        bytes.putShort((short) Integer.parseInt(majorMinor[0])).putShort((short) Integer.parseInt(majorMinor[1]));
        bytes.put((byte) -59);
        return bytes.array();
    }

    /**
     * Lets the scan go on, five seconds of the phone's time a step (the library reports what it
     * found every five seconds), until the condition holds. Each step's reports are handed on by the
     * library's own threads; the condition is checked once they are done, so no report of the scan
     * comes after it holds.
     */
    static void scanUntil(String what, BooleanSupplier condition) {
        StandIn.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            ThreadPoolExecutor reports = reportThreads();
            StandIn.waitFor("the scan's reports", () -> reports.getCompletedTaskCount() == reports.getTaskCount());
            return condition.getAsBoolean();
        });
    }

    private static ThreadPoolExecutor reportThreads() {
        try {
            Field threads = ScanManager.class.getDeclaredField("mScanResultDispatcherThreadPool");
            threads.setAccessible(true);
            return (ThreadPoolExecutor) threads.get(ScanManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
