/*
 * Runs a duty-cycled Bluetooth LE scan that parses iBeacon advertisements, keeps the ones
 * registered per deployment, and reports scan results, spot entries, exits and strongest-beacon
 * changes as local broadcasts. Static helpers build INITIALIZE, START and STOP intents.
 * onHandleIntent updates the settings and monitored beacons held in the ScanExecutor singleton,
 * then starts or stops scanning. While the static scanning flag is set, a Handler alternates a
 * resume runnable (radio on for the mode's on-window) with a pause runnable (radio off for its
 * off-window), and a third runnable snapshots detected beacons every SCAN_FREQUENCY ms and runs
 * processScanResults. Scan callbacks parse results on a thread pool and merge them into
 * mDetectedSpots under that list's lock.
 */
package com.ralvevan.beaconplusbasesdk.scanning;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvevan.beaconplusbasesdk.configuration.Spot;
import com.ralvevan.beaconplusbasesdk.configuration.SpotList;
import com.ralvevan.beaconplusbasesdk.initialization.BluetoothAuthenticator;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanService extends IntentService {
    /*---------------------------------------------------------------------------------------------
     *
     * PUBLIC CONSTANTS
     *
     *-------------------------------------------------------------------------------------------*/
    public static final String ACTION_SCAN_RESULT       = "com.ralvevan.beaconplusbasesdk.scanning.action.SCAN_RESULT";
    /**
     * Broadcast when the strongest candidate changes, carrying that beacon's deliverable under
     * "extra-beacon1".
     */
    public static final String ACTION_STRONG_BEACON     = "com.ralvevan.beaconplusbasesdk.scanning.action.STRONG_BEACON";
    public static final String ACTION_SPOT_ENTRY        = "com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_ENTRY";
    public static final String ACTION_SPOT_EXIT         = "com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_EXIT";
    /**
     * Carries the newly entered spot under "extra-beacon1" and the spot being left under
     * "extra-beacon2".
     */
    public static final String ACTION_SPOT_EXIT_ENTRY   = "com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_EXIT_ENTRY";

    /**
     * STARTED and STOPPED both carry EXTRA_DEPLOYMENT_ID. A full stop reports deployment 0.
     */
    public static final String ACTION_STARTED           = "com.ralvevan.beaconplusbasesdk.scanning.action.STARTED";
    public static final String ACTION_STOPPED           = "com.ralvevan.beaconplusbasesdk.scanning.action.STOPPED";

    /**
     * Carries the non-zero validation or platform code under "extra-error-code", plus the
     * deployment id.
     */
    public static final String ACTION_FAILED            = "com.ralvevan.beaconplusbasesdk.scanning.action.FAILED";

    /**
     * Also the key that separates the per-deployment STOP from the full STOP in onHandleIntent.
     */
    public static final  String EXTRA_DEPLOYMENT_ID          = "extra-deployment-id";

    /*---------------------------------------------------------------------------------------------
     *
     * STATIC CONSTANTS
     *
     *-------------------------------------------------------------------------------------------*/
    private static final String ACTION_INITIALIZE       = "com.ralvevan.beaconplusbasesdk.scanning.action.INITIALIZE";
    private static final String ACTION_START            = "com.ralvevan.beaconplusbasesdk.scanning.action.START";
    private static final String ACTION_STOP             = "com.ralvevan.beaconplusbasesdk.scanning.action.STOP";

    /**
     * The settings and beacon extras are read only when handling START and STOP.
     */
    private static final String EXTRA_SETTINGS          = "extra-scan-settings";
    private static final String EXTRA_BEACONS           = "extra-beacons-to-monitor";

    /**
     * The processing period in milliseconds. It also sets the recency window (three periods, 15000
     * ms) and the idle time after which a beacon's in-duration resets (one period).
     */
    private static final int    SCAN_FREQUENCY          = 5000;
    private static final long   SCAN_OFF_WINDOW          = 1000;
    /**
     * convertToBeacon accepts any reading at or above this RSSI.
     */
    private static final int    DEFAULT_THRESHOLD_SIGNAL = -127;
    /*---------------------------------------------------------------------------------------------
     *
     * PRIVATE MEMBERS
     *
     *-------------------------------------------------------------------------------------------*/
    private Handler mScanHandler = new Handler();
    /**
     * Posts its next run before processing, so the period stays fixed no matter how long
     * processing takes. When the flag is cleared it stops re-posting, which ends the loop. The
     * snapshot copies only references under the lock, so processing still changes the live
     * Detected objects.
     */
    private Runnable mProcessExecutorRunnable = new Runnable() {
        @Override
        public void run() {
            if(mIsScanningOngoing) {
                Logger.i("ScanService", "Process Executor");
                mScanHandler.postDelayed(mProcessExecutorRunnable, SCAN_FREQUENCY);
                List<Spot.Beacon.Detected> beaconsDiscovered = new ArrayList<>();
                SpotList detectedSpots = ScanExecutor.getExecutor().mDetectedSpots;
                synchronized (detectedSpots) {
                    beaconsDiscovered.addAll(detectedSpots);
                }
                // process
                processScanResults(beaconsDiscovered);
            }
        }
    };

    /**
     * Queues the pause first, so the on/off cycle keeps going even when this run stops the scan.
     * Window lengths are read from the current mode each time, so a downgrade or reset in
     * processScanResults changes the next cycle.
     */
    private Runnable mScanResumeRunnable = new Runnable() {
        @Override
        public void run() {
            if(mIsScanningOngoing) {
                Logger.i("ScanService", "@ScanResumeRunnable " + ScanExecutor.mInstance.mScanMode + "# ON_TIME " + ScanExecutor.mInstance.mScanMode.mScanOnWindow);

                mScanHandler.postDelayed(mScanPauseRunnable,
                        ScanExecutor.mInstance.mScanMode.mScanOnWindow);
                // A non-zero validation result ends scanning with that value as the error code,
                // through scanStopped.
                int scanValidation = BluetoothAuthenticator.getInstance().validateBluetooth(ScanService.this);
                if (scanValidation != 0) {
                    scanStopped(scanValidation, 0);
                } else {
                    // The API check must match the one in the ScanExecutor constructor, because
                    // the start methods cast mScanCallback to the callback type for that level.
                    if (Build.VERSION.SDK_INT >= 21) {
                        startAdvancedLeScan();
                    } else if (Build.VERSION.SDK_INT >= 18) {
                        startDeprecatedLeScan();
                    } else {
                        scanStopped(2102, 0);
                    }
                }
            }
        }
    };

    /**
     * The mirror of the resume runnable: it queues the next resume after the mode's off-window and
     * then turns the radio off.
     */
    private Runnable mScanPauseRunnable = new Runnable() {
        @Override
        public void run() {
            if(mIsScanningOngoing) {
                Logger.i("ScanService", "@ScanPauseRunnable " + ScanExecutor.mInstance.mScanMode + "# OFF_TIME " + ScanExecutor.mInstance.mScanMode.mScanOffWindow);

                mScanHandler.postDelayed(mScanResumeRunnable,
                        ScanExecutor.mInstance.mScanMode.mScanOffWindow);
                int scanValidation = BluetoothAuthenticator.getInstance().validateBluetooth(ScanService.this);
                if(scanValidation != 0) {
                    scanStopped(scanValidation, 0);
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        stopAdvancedLeScan();
                    } else if (Build.VERSION.SDK_INT >= 18) {
                        stopDeprecatedLeScan();
                    } else {
                        scanStopped(2102, 0);
                    }
                }
            }
        }
    };

    /**
     * Static, so it is shared by every service instance. It is set by handleActionStart and
     * cleared by scanStopped. Each runnable checks it, so clearing it stops every loop at its next
     * run.
     */
    private static boolean mIsScanningOngoing = false;

    /**
     * The instance that handled the latest START, so its queued runnables can be cleared when a
     * later instance starts scanning.
     */
    private static ScanService sLastStartedService;

    /*---------------------------------------------------------------------------------------------
     *
     * CONSTRUCTOR
     *
     *-------------------------------------------------------------------------------------------*/
    public ScanService() {
        // IntentService handles queued intents one at a time on a worker thread with this name.
        super("ScanService");
    }

    /*---------------------------------------------------------------------------------------------
     *
     * START METHODS
     *
     *-------------------------------------------------------------------------------------------*/
    public static void startActionInitialize(Context context) {
        // Handling this replaces the executor, so all deployments, monitored beacons and spot
        // state are dropped.
        Intent intent = new Intent(context, ScanService.class);
        intent.setAction(ACTION_INITIALIZE);
        context.startService(intent);
    }

    /**
     * beaconList must be non-null, because addScanExecutorConfiguration reads its size. The
     * settings become this deployment's thresholds and timing rules.
     */
    static void startActionStart(Context context,
                                 long deploymentId,
                                 ScanSettings settings,
                                 ArrayList<Spot.Beacon.Detected> beaconList) {
        Intent intent = new Intent(context, ScanService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_DEPLOYMENT_ID, deploymentId);
        intent.putExtra(EXTRA_SETTINGS, settings);
        intent.putParcelableArrayListExtra(EXTRA_BEACONS, beaconList);
        context.startService(intent);
    }

    /**
     * Carries no deployment id, so handling it stops the whole scan and reports deployment 0.
     */
    static void startActionStop(Context context) {
        Intent intent = new Intent(context, ScanService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    /**
     * Removes only this deployment's settings and beacons. The radio stops only if nothing remains
     * to monitor.
     */
    public static void startActionStop(Context context,
                                       long deploymentId,
                                       ArrayList<Spot.Beacon.Detected> beaconList) {
        Intent intent = new Intent(context, ScanService.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra(EXTRA_DEPLOYMENT_ID, deploymentId);
        intent.putParcelableArrayListExtra(EXTRA_BEACONS, beaconList);
        context.startService(intent);
    }

    /*---------------------------------------------------------------------------------------------
     *
     * OVERRIDDEN METHODS
     *
     *-------------------------------------------------------------------------------------------*/
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INITIALIZE.equals(action)) {
                ScanExecutor.initScanExecutor();
            } else if (ACTION_START.equals(action)) {

                final long deploymentId = intent.getLongExtra(EXTRA_DEPLOYMENT_ID, 0);
                final ScanSettings settings = intent.getParcelableExtra(EXTRA_SETTINGS);
                final ArrayList<Spot.Beacon.Detected> beaconList
                        = intent.getParcelableArrayListExtra(EXTRA_BEACONS);
                // The configuration is registered before starting, so the first processing pass
                // already has this deployment's settings.
                ScanExecutor.addScanExecutorConfiguration(deploymentId, settings, beaconList);
                handleActionStart(deploymentId);

            } else if (ACTION_STOP.equals(action)) {

                // The presence of the id, not its value, chooses between a partial stop and a full
                // stop.
                if(intent.hasExtra(EXTRA_DEPLOYMENT_ID)) {
                    final long deploymentId = intent.getLongExtra(EXTRA_DEPLOYMENT_ID, 0);
                    final ArrayList<Spot.Beacon.Detected> beaconList
                            = intent.getParcelableArrayListExtra(EXTRA_BEACONS);
                    ScanExecutor.removeScanExecutorConfiguration(deploymentId, beaconList);
                    // Scanning needs both monitored beacons and at least one settings entry. If
                    // either is empty, the radio stops and the executor is reset.
                    if(ScanExecutor.getExecutor().mBeaconsToMonitor.size() == 0 ||
                            ScanExecutor.getExecutor().mScanSettings.size()==0) {
                        handleActionStop(deploymentId);
                    } else {
                        // Other deployments keep scanning. If the current entry-reported spot
                        // belongs to the removed deployment, an exit is broadcast for it before
                        // STOPPED is sent for this deployment alone.
                        if(ScanExecutor.mInstance.mCurrentSpot.isReportedEntry()
                                && ScanExecutor.mInstance.mCurrentSpot.getDeploymentId()
                                == deploymentId) {
                            markSpotExitWithBroadcast(ScanExecutor.mInstance.mCurrentSpot);
                        }
                        sendScanStoppedBroadcast(deploymentId);
                    }
                } else {
                    // A full stop is reported as deployment 0.
                    handleActionStop(0);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /*---------------------------------------------------------------------------------------------
     *
     * PRIVATE METHODS
     *
     *-------------------------------------------------------------------------------------------*/
    private void handleActionStart(long deploymentId) {
        // Set before anything runs, because StartScanRunnable and all three loop runnables do
        // nothing while the flag is false.
        mIsScanningOngoing = true;
        // Clears pending runs so a repeated START does not stack a second on/off cycle or a second
        // processing loop on this Handler.
        mScanHandler.removeCallbacks(mScanPauseRunnable);
        mScanHandler.removeCallbacks(mScanResumeRunnable);
        mScanHandler.removeCallbacks(mProcessExecutorRunnable);
        // A new service instance has its own Handler, so runnables still queued on an earlier
        // instance's Handler would keep cycling while the shared flag is true. They are removed
        // here so only one cycle runs.
        ScanService previous = sLastStartedService;
        if (previous != null && previous != this) {
            previous.mScanHandler.removeCallbacks(previous.mScanPauseRunnable);
            previous.mScanHandler.removeCallbacks(previous.mScanResumeRunnable);
            previous.mScanHandler.removeCallbacks(previous.mProcessExecutorRunnable);
        }
        sLastStartedService = this;
        // Runs on the worker thread. startScanJob posts the first resume to the Handler.
        new StartScanRunnable(deploymentId).run();
        // Runs one processing pass right away, which also queues the next pass SCAN_FREQUENCY ms
        // later.
        mProcessExecutorRunnable.run();
    }

    /**
     * When validation fails, the radio is not touched, but the stop is still reported with code 0.
     * Below API 18 there is no scan to stop. In every case scanStopped clears the flag, exits any
     * reported spot, sends STOPPED and resets the executor.
     */
    private void handleActionStop(long deploymentId) {
        int scanValidation = BluetoothAuthenticator.getInstance().validateBluetooth(ScanService.this);
        if(scanValidation != 0) {
            scanStopped(0, deploymentId);
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                stopAdvancedLeScan();
            } else if (Build.VERSION.SDK_INT >= 18) {
                stopDeprecatedLeScan();
            }
            scanStopped(0, deploymentId);
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopDeprecatedLeScan() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Stopping needs the same callback object that started the scan. scanStopped replaces that
        // object only after this has run.
        mBluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) ScanExecutor.mInstance.mScanCallback);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopAdvancedLeScan() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothLeScanner bluetoothLeScanner
                = mBluetoothAdapter.getBluetoothLeScanner();

        // Uses the callback object of the current executor instance, as the start method does.
        bluetoothLeScanner.stopScan((ScanCallback) ScanExecutor.mInstance.mScanCallback);
    }

    /**
     * Reports a failure with the validation result instead of starting when Bluetooth does not
     * validate.
     */
    private void startScanJob(long deploymentId) {
        int scanValidation = BluetoothAuthenticator.getInstance().validateBluetooth(ScanService.this);
        if(scanValidation != 0) {
            scanStopped(scanValidation, deploymentId);
        } else {
            // A non-zero time turns on the downgrade check in processScanResults, so backoff is
            // measured from the start of scanning.
            ScanExecutor.mInstance.mLastActiveDetectionTime = System.currentTimeMillis();
            // The scan begins on the Handler's thread. The STARTED broadcast below can go out
            // before the radio is on.
            mScanHandler.post(mScanResumeRunnable);

            Intent broadcastIntent = new Intent(ACTION_STARTED);
            broadcastIntent.putExtra(EXTRA_DEPLOYMENT_ID, deploymentId);
            LocalBroadcastManager.getInstance(ScanService.this).sendBroadcast(broadcastIntent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startDeprecatedLeScan() {
        BluetoothAdapter.LeScanCallback leScanCallback =
                (BluetoothAdapter.LeScanCallback) ScanExecutor.mInstance.mScanCallback;
        BluetoothManager bluetoothManager =
                (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        mBluetoothAdapter.startLeScan(leScanCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startAdvancedLeScan() {

        // Valid only on API 21 and above, where ScanExecutor built a ScanCallback.
        ScanCallback leScanCallback = (ScanCallback) ScanExecutor.mInstance.mScanCallback;
        Logger.i("startAdvancedLeScan", "callback#" + leScanCallback.toString() + " | " + leScanCallback.hashCode());

        BluetoothManager bluetoothManager =
                (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothLeScanner bluetoothLeScanner
                = mBluetoothAdapter.getBluetoothLeScanner();

        // An empty filter list lets every advertisement through. Matching is done later by
        // convertToBeacon and pushDetectedBeacon.
        bluetoothLeScanner.startScan(prepareScanFilters(),
                prepareScanSettings(),
                leScanCallback);
    }

    // Class Methods
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Spot.Beacon.Detected convertToBeacon(ScanResult record) {
        // A result with no scan record, or a record too short for the fixed offsets, gives null,
        // which pushDetectedBeacon ignores.
        try {
            return convertToBeacon(record.getScanRecord().getBytes(), record.getRssi());
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * Parses a raw advertisement that uses the iBeacon layout at fixed offsets: bytes 7-8 hold the
     * type/length pair, 9-24 the UUID, 25-26 the major, 27-28 the minor and 29 the measured power. A
     * record that is too short throws IndexOutOfBoundsException to the caller. A record that does
     * not match, or a signal below the threshold, returns null.
     */
    private static Spot.Beacon.Detected convertToBeacon(byte[] record, int rssi) throws NullPointerException, IndexOutOfBoundsException {
        if(rssi >= DEFAULT_THRESHOLD_SIGNAL) {
            // iBeacon advertisement: type 0x02, length 0x15
            if (record[7] == 0x02 && record[8] == 0x15) {
                // copyOfRange excludes its end index, so this takes the 16 bytes from 9 to 24.
                UUID leIbeaconUUID = Utilities.getGuidFromByteArray(Arrays.copyOfRange(record, 9, 25));
                // The & 0xff keeps bytes above 0x7f positive: 0x80 0x00 gives 128 * 256 + 0 =
                // 32768, not a negative number.
                int beaconMajor = ((record[25] & 0xff) * 256) + (record[26] & 0xff);
                // The major and the minor are big-endian over two bytes each, so 0x01 and 0x02 give
                // 1 * 256 + 2 = 258.
                int beaconMinor = ((record[27] & 0xff) * 256) + (record[28] & 0xff);
                byte beaconPower = record[29];

                // UUID.toString has four hyphens, so the split below gives seven parts: five UUID
                // groups, then the major and the minor. For example, a UUID with major 258 and
                // minor 3 ends in "-258-3".
                String beacon = leIbeaconUUID.toString() + "-" + beaconMajor + "-" + beaconMinor;

                Logger.i("RawBeacon", "[" + rssi + "]" + beacon);

                Spot.Beacon.Detected foundBeacon = new Spot.Beacon.Detected();
                String[] beaconIds = beacon.split("-");
                foundBeacon.generateBeaconObject(beacon, beaconIds);
                foundBeacon.setLastFoundRssi(rssi);
                // This timestamp drives the recency, exit and in-duration checks in
                // processScanResults.
                foundBeacon.setLastFoundTime(System.currentTimeMillis());
                return foundBeacon;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ArrayList<ScanFilter> prepareScanFilters() {
        // Returned empty, so the scan is not filtered.
        ArrayList<ScanFilter> filters = new ArrayList<>();
        return filters;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private android.bluetooth.le.ScanSettings prepareScanSettings() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        boolean hwBatchingSupport = mBluetoothAdapter.isOffloadedScanBatchingSupported();
        // A report delay of 0 delivers each result through onScanResult instead of batching.
        return new android.bluetooth.le.ScanSettings.Builder()
                .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(0L)
                .build();
    }

    /**
     * Clears the flag first, so queued loop runnables stop at their next run. It then exits any
     * reported spot, sends STOPPED for code 0 or FAILED otherwise, and resets the executor.
     */
    private void scanStopped(int errorCode, long deploymentId) {
        mIsScanningOngoing = false;
        if(ScanExecutor.mInstance.mCurrentSpot.isReportedEntry()) {
            markSpotExitWithBroadcast(ScanExecutor.mInstance.mCurrentSpot);
        }

        if(errorCode == 0) {
            sendScanStoppedBroadcast(deploymentId);
        } else {
            Intent broadcastIntent = new Intent(ACTION_FAILED);
            broadcastIntent.putExtra("extra-error-code", errorCode);
            broadcastIntent.putExtra(EXTRA_DEPLOYMENT_ID, deploymentId);
            LocalBroadcastManager.getInstance(ScanService.this).sendBroadcast(broadcastIntent);
        }
        // This drops every deployment's settings and beacons, so scanning resumes only after new
        // START intents.
        ScanExecutor.initScanExecutor();
    }

    /**
     * Checks the flag when it runs, not when it is created.
     */
    private class StartScanRunnable implements Runnable {
        final long deploymentId;

        public StartScanRunnable(long deploymentId) {
            this.deploymentId = deploymentId;
        }

        @Override
        public void run() {
            if(mIsScanningOngoing) {
                Logger.i("ScanService", "Start Scan");
                startScanJob(deploymentId);
            }
        }
    }

    /**
     * Picks the strongest recent beacon above its deployment's far threshold as the candidate
     * spot. It sends exits for beacons that qualify, broadcasts all recent beacons, adjusts the
     * scan-mode backoff, and then decides whether the candidate earns an entry, exit-entry or
     * strongest-beacon broadcast.
     */
    private void processScanResults(List<Spot.Beacon.Detected> beaconsDiscovered) {
        // A blank placeholder that sets the baseline RSSI for the strength comparison. The
        // found-time check further down tells whether any beacon replaced it.
        Spot.Beacon.Detected newSpot = new Spot.Beacon.Detected();
        long now = System.currentTimeMillis();

        Logger.e("processScanResults", "Started");

        SpotList isRecentSpotSet = new SpotList();
        for (int i = 0; i < beaconsDiscovered.size(); i++) {
            Spot.Beacon.Detected beacon = beaconsDiscovered.get(i);
            ScanSettings settings
                    = ScanExecutor.getExecutor().mScanSettings.get(beacon.getDeploymentId());
            // No settings means the beacon's deployment was removed, so it is taken off the
            // monitor list under the shared lock.
            if(null==settings) {
                synchronized (ScanExecutor.mInstance.mDetectedSpots) {
                    ScanExecutor.mInstance.mBeaconsToMonitor.removeBeacon(beacon);
                }
            } else {
                // Recent means seen within 15000 ms. A beacon last found 12 s ago counts, and one
                // found 16 s ago does not.
                boolean isRecent = now - beacon.getLastFoundTime() < SCAN_FREQUENCY * 3;
                boolean isNear = beacon.getLastFoundRssi() > settings.signalFar;
                // A strict comparison, so on equal RSSI the earlier beacon in the list stays the
                // candidate.
                boolean isStronger = beacon.getLastFoundRssi() > newSpot.getLastFoundRssi();

                if (isRecent && isNear && isStronger) {
                    newSpot = beacon;
                }

                // Each beacon's exit rule uses its own deployment's minOut.
                if (beacon.canReportExit(now, settings.minOut)) {
                    markSpotExitWithBroadcast(beacon);
                }

                // A beacon missed for more than one period (5000 ms) restarts its in-duration
                // count.
                if (now - beacon.getLastFoundTime() > SCAN_FREQUENCY) {
                    beacon.resetInDuration();
                }

                if (isRecent) {
                    isRecentSpotSet.add(beacon);
                }
            }
        }

        // The list is broadcast even when it is empty, so listeners can tell when no beacons are
        // in range.
        ArrayList<com.ralvevan.beaconplusbasesdk.BPDevice> beaconsForBroadcastList = new ArrayList<>();
        for(Spot.Beacon.Detected beaconForBroadcast : isRecentSpotSet) {
            beaconsForBroadcastList.add(beaconForBroadcast.deliverable());
        }

        Intent broadcastIntent = new Intent(ACTION_SCAN_RESULT);
        broadcastIntent.putParcelableArrayListExtra("extra-beacon-list", beaconsForBroadcastList);
        LocalBroadcastManager.getInstance(ScanService.this).sendBroadcast(broadcastIntent);

        // update backoff logic
        if(beaconsForBroadcastList.isEmpty()) {
            // With no recent beacons, the mode is downgraded once the idle time passes the current
            // mode's down duration. For example, with a 30000 ms duration, 40000 ms idle
            // downgrades and 20000 ms does not. A zero start time skips this.
            long lastActiveBefore = now - ScanExecutor.mInstance.mLastActiveDetectionTime;
            Logger.e("lastActiveBefore", "#" + lastActiveBefore);

            if ((0 != ScanExecutor.mInstance.mLastActiveDetectionTime)
                    && (lastActiveBefore > ScanExecutor.mInstance.mScanMode.mScanModeDownDuration)) {

                ScanExecutor.mInstance.mScanMode = ScanExecutor.mInstance.mScanMode.downgrade();
            }
        } else {
            // Any recent beacon restarts the idle clock and returns the mode to its reset level.
            ScanExecutor.mInstance.mLastActiveDetectionTime = now;
            ScanExecutor.mInstance.mScanMode = ScanExecutor.mInstance.mScanMode.reset();
        }

        // Runs only if a real beacon replaced the placeholder.
        if (newSpot.getLastFoundTime() > 0) {
            ScanSettings settings
                    = ScanExecutor.getExecutor().mScanSettings.get(newSpot.getDeploymentId());
            boolean reportEntry = true; // base case
            // Updated before the entry rules below, which read the spot's found state.
            newSpot.found(now);

            // The executor keeps the last strongest beacon, so this broadcast goes out only when a
            // different beacon becomes strongest.
            if(ScanExecutor.getExecutor().resetStrongestBeaconIfRequired(newSpot)) {
                Intent broadcastStrongBeconIntent = new Intent(ACTION_STRONG_BEACON);
                broadcastStrongBeconIntent.putExtra("extra-beacon1", newSpot.deliverable());
                LocalBroadcastManager.getInstance(ScanService.this).sendBroadcast(broadcastStrongBeconIntent);
            }

            // Entry needs the candidate to satisfy the deployment's minIn first.
            if (newSpot.canReportEntry(settings.minIn)) {
                if (newSpot.isReportedEntry()) {
                    // A spot that was already reported may be reported again after minFound. If
                    // not, it may still be reported when its range differs from the current spot's
                    // range for minSwitchTime.
                    boolean canReportAgain = newSpot.canReportEntryAgain(now, settings.minFound);
                    reportEntry = canReportAgain;

                    if (!canReportAgain) {
                        // check if the range for reporting has changed
                        reportEntry = newSpot.canReportRangeSwitch(
                                ScanExecutor.getExecutor().mCurrentSpot.getRange(),
                                settings.minSwitchTime
                        );

                        if (!reportEntry) {
                            // Neither rule applies. If this is the current spot, it is amplified
                            // and processing ends here, skipping the rest of the entry logic.
                            if (newSpot.equals(ScanExecutor.getExecutor().mCurrentSpot)) {
                                ScanExecutor.getExecutor().mCurrentSpot.amplify();
                                return;
                            }
                        }
                    }
                }

                if (reportEntry) {
                    // reset
                    newSpot.resetInDuration();

                    // True when there is a current spot with a non-zero found time that differs
                    // from the candidate.
                    boolean isMarkedExitForOldSpot
                            = ((ScanExecutor.getExecutor().mCurrentSpot.getLastFoundTime() != 0) && (!ScanExecutor.getExecutor().mCurrentSpot.equals(newSpot)));
                    // The exit-entry pair is sent only when weaken() on the old spot returns true.
                    // If an old spot exists but weaken() returns false, neither branch reports
                    // anything this pass.
                    if (isMarkedExitForOldSpot && ScanExecutor.getExecutor().mCurrentSpot.weaken()) {
                        Intent broadcastSpotExitEntryIntent = new Intent(ACTION_SPOT_EXIT_ENTRY);
                        broadcastSpotExitEntryIntent.putExtra("extra-beacon1", newSpot.deliverable());
                        broadcastSpotExitEntryIntent.putExtra("extra-beacon2", ScanExecutor.getExecutor().mCurrentSpot.deliverable());
                        LocalBroadcastManager.getInstance(ScanService.this).sendBroadcast(broadcastSpotExitEntryIntent);

                        // Records the entry, makes the candidate the current spot, and marks every
                        // other detected beacon as exited.
                        newSpot.reportedEntry(now);
                        ScanExecutor.getExecutor().resetOtherBeacons(newSpot);
                    } else {
                        // No other spot is current, so this is a plain entry.
                        if(!isMarkedExitForOldSpot){
                            Intent broadcastSpotEntryIntent = new Intent(ACTION_SPOT_ENTRY);
                            broadcastSpotEntryIntent.putExtra("extra-beacon1", newSpot.deliverable());
                            LocalBroadcastManager.getInstance(ScanService.this).sendBroadcast(broadcastSpotEntryIntent);

                            newSpot.reportedEntry(now);
                            ScanExecutor.getExecutor().resetOtherBeacons(newSpot);
                        }
                    }
                }
            }
        }
        Logger.e("processScanResults", "Completed");
    }

    /**
     * Marks the exit before building the broadcast, so the deliverable reflects the exited state.
     * If the spot was current, a blank spot replaces it, and later checks then see no current
     * spot.
     */
    private void markSpotExitWithBroadcast(Spot.Beacon.Detected oldSpot) {
        oldSpot.markExit();
        Intent broadcastSpotExitIntent = new Intent(ACTION_SPOT_EXIT);
        broadcastSpotExitIntent.putExtra("extra-beacon1", oldSpot.deliverable());
        LocalBroadcastManager.getInstance(ScanService.this).sendBroadcast(broadcastSpotExitIntent);

        if (oldSpot.equals(ScanExecutor.getExecutor().mCurrentSpot)) {
            ScanExecutor.getExecutor().mCurrentSpot = new Spot.Beacon.Detected();
        }
    }

    /**
     * Used for full stops (deployment 0) and for per-deployment stops when other deployments keep
     * scanning.
     */
    private void sendScanStoppedBroadcast(long deploymentId) {
        Intent broadcastIntent = new Intent(ACTION_STOPPED);
        broadcastIntent.putExtra(EXTRA_DEPLOYMENT_ID, deploymentId);
        LocalBroadcastManager.getInstance(ScanService.this).sendBroadcast(broadcastIntent);
    }

    /*---------------------------------------------------------------------------------------------
     *
     * SCAN EXECUTOR
     *
     *-------------------------------------------------------------------------------------------*/
    private static class ScanExecutor {
        /**
         * One static instance shared by all service instances and callback threads.
         * initScanExecutor swaps it, and callers that read mInstance later see the new state.
         */
        private static ScanExecutor mInstance = new ScanExecutor();

        /**
         * The spot whose entry was last reported. A blank Detected stands for none.
         */
        private Spot.Beacon.Detected mCurrentSpot = new Spot.Beacon.Detected();
        /**
         * Starts blank, so the first candidate always counts as a change.
         */
        private Spot.Beacon.Detected mCurrentStrongBeacon = new Spot.Beacon.Detected();
        /**
         * Scanning starts in AGGRESSIVE mode. processScanResults downgrades it when idle and
         * resets it on activity.
         */
        private ScanMode mScanMode = ScanMode.AGGRESSIVE;
        /**
         * Zero turns off the downgrade check until startScanJob or a detection sets it.
         */
        private long mLastActiveDetectionTime = 0;

        /**
         * Five threads parse results in parallel. Merging into the lists is serialized by the
         * mDetectedSpots lock.
         */
        ExecutorService mScanResultProcessorThreadPool = Executors.newFixedThreadPool(5);
        /**
         * Keyed by deployment id. Writes in the add and remove methods, and reads in
         * pushDetectedBeacon, hold the mDetectedSpots lock.
         */
        private final HashMap<Long, ScanSettings> mScanSettings = new HashMap<>();
        /**
         * Also the lock for the monitor list and the settings map.
         */
        private final SpotList mDetectedSpots = new SpotList();

        private final SpotList mBeaconsToMonitor = new SpotList();

        /**
         * Declared as Object because its type depends on the API level. The service's start and
         * stop methods cast it to match.
         */
        private final Object mScanCallback;

        @SuppressLint("UseSparseArrays")
        private ScanExecutor() {

            // The same level split used by the service's start and stop methods.
            if(Build.VERSION.SDK_INT>=21) {
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(final int callbackType, final ScanResult scanResult) {
                        super.onScanResult(callbackType, scanResult);
                        mScanResultProcessorThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing happens here on a pool thread. getExecutor() is read
                                // when the task runs, so it pushes into whichever instance is
                                // current then.
                                ScanExecutor.getExecutor().pushDetectedBeacon(convertToBeacon(scanResult));
                            }
                        });
                    }

                    @Override
                    public void onBatchScanResults(final List<ScanResult> results) {
                        super.onBatchScanResults(results);
                        mScanResultProcessorThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                for (ScanResult scanResult : results) {
                                    ScanExecutor.getExecutor().pushDetectedBeacon(convertToBeacon(scanResult));
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        super.onScanFailed(errorCode);
                    }
                };
            } else {
                mScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        mScanResultProcessorThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                ScanExecutor.getExecutor().pushDetectedBeacon(convertToBeacon(scanRecord, rssi));
                            }
                        });
                    }
                };
            }
        }

        /**
         * The new instance's own pool is shut down at once, so only one pool stays alive across
         * resets. Tasks already queued still run and push into the new instance.
         */
        private static void initScanExecutor() {
            // Replaces all scan state, including the scan callback object. The result processing
            // pool is carried over to the new instance.
            ExecutorService pool = mInstance.mScanResultProcessorThreadPool;
            mInstance = new ScanExecutor();
            mInstance.mScanResultProcessorThreadPool.shutdown();
            mInstance.mScanResultProcessorThreadPool = pool;
        }

        /**
         * The same deployment id again replaces its settings. addedBeaconsToMonitor must be
         * non-null.
         */
        private static void addScanExecutorConfiguration(long deploymentId,
                                                        ScanSettings scanSetting,
                                                        ArrayList<Spot.Beacon.Detected> addedBeaconsToMonitor) {
            synchronized (mInstance.mDetectedSpots) {
                mInstance.mScanSettings.put(deploymentId, scanSetting);
                mInstance.mBeaconsToMonitor.addAll(addedBeaconsToMonitor);
            }
            Logger.i("addScanExecutorConfiguration()",
                    "[" + deploymentId + "] Adding " + addedBeaconsToMonitor.size() + " beacons from monitoring. Monitoring #" + mInstance.mBeaconsToMonitor.size() + " beacons.");
        }

        /**
         * Removes this deployment's settings and the given beacons from the monitor list together,
         * under one lock.
         */
        private static void removeScanExecutorConfiguration(long deploymentId,
                                                           ArrayList<Spot.Beacon.Detected> beaconsToRemove) {
            synchronized (mInstance.mDetectedSpots) {
                mInstance.mScanSettings.remove(deploymentId);
                mInstance.mBeaconsToMonitor.removeAll(beaconsToRemove);
            }
            Logger.i("removeScanExecutorConfiguration()",
                    "[" + deploymentId + "] Removed #" + beaconsToRemove.size() + " beacons from monitoring. Monitoring #" + mInstance.mBeaconsToMonitor.size() + " beacons.");
        }

        private static ScanExecutor getExecutor() {
            return mInstance;
        }

        /**
         * Only monitored beacons are kept. A beacon already detected is updated in place using its
         * deployment's far, medium and short thresholds, and a new one is appended.
         */
        private void pushDetectedBeacon(Spot.Beacon.Detected scannedBeacon) {
            if(null==scannedBeacon) {
                return;
            }
            synchronized (mDetectedSpots) {
                if (mBeaconsToMonitor.containsBeacon(scannedBeacon)) {
                    // indexOf matches by Detected.equals, so the new reading merges into the
                    // stored object.
                    int index = mDetectedSpots.indexOf(scannedBeacon);
                    if (index != -1) {
                        ScanSettings settings = mScanSettings.get(scannedBeacon.getDeploymentId());
                        mDetectedSpots.get(index).update(scannedBeacon,
                                settings.signalFar,
                                settings.signalMedium,
                                settings.signalShort);
                    } else {
                        mDetectedSpots.add(scannedBeacon);
                    }
                }
            }
        }

        /**
         * Sets the current spot outside the lock, then marks every other detected beacon as
         * exited.
         */
        private void resetOtherBeacons(Spot.Beacon.Detected newSpot) {
            mCurrentSpot = newSpot;
            synchronized (mDetectedSpots) {
                for (Spot.Beacon.Detected beacon : mDetectedSpots) {
                    if (!beacon.equals(newSpot)) {
                        beacon.markExit();
                    }
                }
            }
        }

        /**
         * Compares with equalsBeacon. It returns true and stores the beacon only when the
         * strongest beacon changes.
         */
        private boolean resetStrongestBeaconIfRequired(Spot.Beacon.Detected newStrongenstBeacon) {
            if(!mCurrentStrongBeacon.equalsBeacon(newStrongenstBeacon)) {
                mCurrentStrongBeacon = newStrongenstBeacon;
                return true;
            }
            return false;
        }
    }

}
