/*
 * Singleton facade over scanning. Start and stop requests go to ScanService as actions, and
 * ScanService's results come back as local broadcasts; a receiver queues them on a single-thread
 * executor, which passes them to the registered ScanNotifier callbacks. Two preference sets of
 * deployment-id strings keep state across launches: "bcnsdk-active-scans" is updated from STARTED,
 * STOPPED and FAILED events, and "bcnsdk-scans-to-resume" holds scans paused when Bluetooth or
 * location went off. Creating the instance registers the receiver, subscribes LogManager and
 * resumes the saved scans.
 */
package com.ralvevan.beaconplusbasesdk.scanning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.configuration.BPConfiguration;
import com.ralvevan.beaconplusbasesdk.configuration.BPDeployment;
import com.ralvevan.beaconplusbasesdk.configuration.ConfigurationManager;
import com.ralvevan.beaconplusbasesdk.configuration.Spot;
import com.ralvevan.beaconplusbasesdk.logging.LogManager;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RequiresApi(api = 18)
public class ScanManager {

    /**
     * volatile so the double-checked creation in buildSingletonManagerInstance publishes a fully
     * constructed reference to threads that skip the lock.
     */
    private static volatile ScanManager mInstance = null;
    /**
     * Registered callbacks. Every read and write in this class happens while holding this list's
     * lock, and null entries are purged before each dispatch.
     */
    private final ArrayList<ScanNotifier> notifiers = new ArrayList<>();
    /**
     * Broadcasts are handled one at a time, so notifiers see events in the order they were
     * received.
     */
    ExecutorService mScanResultDispatcherThreadPool = Executors.newFixedThreadPool(1);
    /**
     * onReceive only queues a task, so the callbacks run on the dispatcher thread rather than on
     * the thread that delivers the broadcast.
     */
    private final BroadcastReceiver mScanBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            mScanResultDispatcherThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    Logger.i("ScanManager:mScanBroadcastReceiver", intent.getAction());

                    // Extras missing from an intent come through as null devices, error code 0 or
                    // deployment id 0, and are passed on unchanged.
                    switch (intent.getAction()) {

                        case "com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_ENTRY":
                            BPDevice bpd1 = intent.getParcelableExtra("extra-beacon1");
                            notifySpotEntry(bpd1);
                            break;

                        // One intent carries both devices. The exit for extra-beacon2 is delivered
                        // before the entry for extra-beacon1, so notifiers see the old spot left
                        // before the new one is entered.
                        case "com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_EXIT_ENTRY":
                            BPDevice bpd2 = intent.getParcelableExtra("extra-beacon1");
                            BPDevice bpd3 = intent.getParcelableExtra("extra-beacon2");
                            notifySpotExit(bpd3);
                            notifySpotEntry(bpd2);
                            break;

                        case "com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_EXIT":
                            BPDevice bpd4 = intent.getParcelableExtra("extra-beacon1");
                            notifySpotExit(bpd4);
                            break;

                        case "com.ralvevan.beaconplusbasesdk.scanning.action.FAILED":
                            int errorCode = intent.getIntExtra("extra-error-code", 0);
                            // Deployment id 0 makes notifyFailed report every scan in the active
                            // set.
                            long deploymentId = intent.getLongExtra("extra-deployment-id", 0L);
                            notifyFailed(errorCode, deploymentId);
                            break;

                        case "com.ralvevan.beaconplusbasesdk.scanning.action.STOPPED":
                            long deploymentId2 = intent.getLongExtra("extra-deployment-id", 0L);
                            notifyStopped(deploymentId2);
                            break;

                        case "com.ralvevan.beaconplusbasesdk.scanning.action.STARTED":
                            long deploymentId3 = intent.getLongExtra("extra-deployment-id", 0L);
                            notifyStarted(deploymentId3);
                            break;

                        case "com.ralvevan.beaconplusbasesdk.scanning.action.STRONG_BEACON":
                            BPDevice bpd5 = intent.getParcelableExtra("extra-beacon1");
                            notifyStrongBeacon(bpd5);
                            break;

                        case "com.ralvevan.beaconplusbasesdk.scanning.action.SCAN_RESULT":
                            ArrayList<BPDevice> bpdList = intent.getParcelableArrayListExtra("extra-beacon-list");
                            notifyScanResult(bpdList);
                            break;

                        default:
                            break;
                    }
                }

                // These helpers belong to the anonymous Runnable and only notify. The start, stop
                // and failure cases call ScanManager's own methods instead, which also update the
                // preference sets.
                private void notifySpotEntry(BPDevice bpd) {

                    // Callbacks run under the lock: register or unregister calls from other
                    // threads wait, and an add or remove from inside a callback does not affect
                    // the current dispatch, which iterates over a copy of the list.
                    synchronized (notifiers) {

                        // Nulls are removed before the loop calls a method on each element.
                        notifiers.removeAll(Collections.singleton(null));

                        for (ScanNotifier callback : new ArrayList<>(notifiers)) {
                            callback.onSpotEntry(bpd);
                        }
                    }
                }

                private void notifySpotExit(BPDevice bpd) {

                    synchronized (notifiers) {

                        notifiers.removeAll(Collections.singleton(null));

                        for (ScanNotifier callback : new ArrayList<>(notifiers)) {
                            callback.onSpotExit(bpd);
                        }
                    }
                }

                private void notifyStrongBeacon(BPDevice bpd) {

                    synchronized (notifiers) {

                        notifiers.removeAll(Collections.singleton(null));

                        for (ScanNotifier callback : new ArrayList<>(notifiers)) {
                            callback.onFoundBeacon(bpd);
                        }
                    }
                }

                private void notifyScanResult(ArrayList<BPDevice> bpdList) {

                    synchronized (notifiers) {

                        notifiers.removeAll(Collections.singleton(null));

                        for (ScanNotifier callback : new ArrayList<>(notifiers)) {
                            // The same list object goes to every callback, so a callback that
                            // changes it alters what later callbacks receive.
                            callback.onScanResult(bpdList);
                        }
                    }
                }
            });
        }
    };

    /**
     * If registration throws, the error is logged and the instance is still created, but it
     * receives no scan broadcasts.
     */
    private ScanManager() {
        try {

            Context context = BeaconPlusManager.getInstance(null).mSdkContext;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_ENTRY");
            intentFilter.addAction("com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_EXIT_ENTRY");
            intentFilter.addAction("com.ralvevan.beaconplusbasesdk.scanning.action.SPOT_EXIT");
            intentFilter.addAction("com.ralvevan.beaconplusbasesdk.scanning.action.FAILED");
            intentFilter.addAction("com.ralvevan.beaconplusbasesdk.scanning.action.STOPPED");
            intentFilter.addAction("com.ralvevan.beaconplusbasesdk.scanning.action.STARTED");
            intentFilter.addAction("com.ralvevan.beaconplusbasesdk.scanning.action.STRONG_BEACON");
            intentFilter.addAction("com.ralvevan.beaconplusbasesdk.scanning.action.SCAN_RESULT");
            // The filter lists the same eight actions the receiver's switch handles; an action
            // added to one must also be added to the other.
            LocalBroadcastManager.getInstance(context).registerReceiver(mScanBroadcastReceiver, intentFilter);

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * The first call builds the instance; the constructor needs
     * BeaconPlusManager.getInstance(null) to already hold an SDK context.
     */
    public static ScanManager getInstance() {
        buildSingletonManagerInstance();
        return mInstance;
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check, under the class lock, stops two threads from both constructing it.
     */
    private static void buildSingletonManagerInstance() {

        if (mInstance == null) {

            synchronized (ScanManager.class) {

                if (mInstance == null) {
                    mInstance = new ScanManager();

                    // mInstance is assigned before these calls, so the getInstance() calls inside
                    // resumeActiveScans return this instance instead of constructing again; the
                    // class lock is reentrant for this thread.
                    mInstance.registerCallback(LogManager.getInstance());
                    mInstance.resumeActiveScans();
                }
            }
        }
    }

    /**
     * Registers a callback for receiving scanning status info. See  ScanNotifier.java
     *
     * @param callback The callback to be used to send event, status and error updates to.
     */
    public void registerCallback(ScanNotifier callback) {

        synchronized (notifiers) {
            // null and duplicates are ignored, so each callback is notified at most once per
            // event.
            if (callback != null && !notifiers.contains(callback)) {
                notifiers.add(callback);
            }
        }
    }

    public void unregisterCallback(ScanNotifier callback) {
        synchronized (notifiers) {
            if (callback != null && notifiers.contains(callback)) {
                notifiers.remove(callback);
            }
        }
    }

    @RequiresApi(api = 18)
    public void startScanning(long deploymentId) throws BeaconPlusError {

        Context context = BeaconPlusManager.getInstance(null).mSdkContext;
        BPConfiguration config = ConfigurationManager.getInstance().getConfiguration(deploymentId);

        // With no configuration for the id, the call returns quietly: no start action is sent and
        // nothing is thrown.
        if (config == null) {
            return;
        }

        ArrayList<Spot.Beacon.Detected> beaconArrayList = new ArrayList<>();
        // ScanService receives a new ArrayList holding the configuration's beacons, not the
        // configuration's own list object.
        beaconArrayList.addAll(config.getSpotListInternal());

        ScanService.startActionStart(context, deploymentId, config, beaconArrayList);
    }

    @RequiresApi(api = 18)
    public void stopScanning(long deploymentId) throws BeaconPlusError {

        getInstance().stopScanningInternal(deploymentId);

        // Requirement: keep active scans in store, so that they are automatically restarted on the next launch if needed.
        // However, when deliberately calling the stop scanning external API, we must remove that
        // deployment id from the list of scans to be resumed.

        Set<String> scansToResume = Preferences.getPreference("bcnsdk-scans-to-resume");
        // Ids are stored as decimal strings, e.g. 42 as "42", so removal has to use String.valueOf
        // in the same form.
        scansToResume.remove(String.valueOf(deploymentId));
        Preferences.setPreference("bcnsdk-scans-to-resume", scansToResume);
    }

    @RequiresApi(api = 18)
    private void stopScanningInternal(long deploymentId) throws BeaconPlusError {

        Context context = BeaconPlusManager.getInstance(null).mSdkContext;
        BPConfiguration config = ConfigurationManager.getInstance().getConfiguration(deploymentId);
        ArrayList<Spot.Beacon.Detected> beaconArrayList = new ArrayList<>();

        // Unlike startScanning, a missing configuration still sends the stop action, with an empty
        // beacon list.
        if (config != null) {
            beaconArrayList.addAll(config.getSpotListInternal());
        }

        ScanService.startActionStop(context, deploymentId, beaconArrayList);
    }

    @RequiresApi(api = 18)
    public void startScanning() throws BeaconPlusError {

        Context context = BeaconPlusManager.getInstance(null).mSdkContext;

        // ScanService gets the initialize action first, then one start action per deployment that
        // has a configuration; deployments without one are skipped.
        ScanService.startActionInitialize(context);

        for (BPDeployment deployment : BeaconPlusManager.getInstance(null).getDeployments()) {

            BPConfiguration config = deployment.getConfiguration();

            if (config == null) {
                continue;
            }

            ArrayList<Spot.Beacon.Detected> beaconArrayList = new ArrayList<>();
            beaconArrayList.addAll(config.getSpotListInternal());
            ScanService.startActionStart(context, deployment.getDeploymentId(), config, beaconArrayList);
        }
    }

    @RequiresApi(api = 18)
    public void stopScanning() {

        Context context = BeaconPlusManager.getInstance(null).mSdkContext;
        // Sends a stop for all scans with no deployment id, and leaves both preference sets
        // untouched.
        ScanService.startActionStop(context);
    }

    @RequiresApi(api = 18)
    void resumeActiveScans() {

        // When the manager is created or BT / LBS are turned back on, resume the scans stored for resuming.
        Set<String> scansToResume = Preferences.getPreference("bcnsdk-scans-to-resume");
        // The stored set is cleared before restarting, so each saved scan is resumed once. Ids
        // that fail to parse or to start are logged and dropped, not kept for a later resume.
        Preferences.setPreference("bcnsdk-scans-to-resume", new HashSet<String>());

        Logger.i("ScanManager:resumeActiveScans()", "Resuming active scans. #" + scansToResume.size());

        for (String deploymentIdStr : scansToResume) {

            try {
                long deploymentId = Long.parseLong(deploymentIdStr);
                // Started scans return to the active set only when ScanService broadcasts STARTED
                // and notifyStarted runs.
                getInstance().startScanning(deploymentId);
            } catch (BeaconPlusError | NumberFormatException e) {
                Logger.printStackTrace(e);
            }
        }
    }

    @RequiresApi(api = 18)
    void stopActiveScans(int state) {

        // BT or LBS turned off.
        // Get active scans and keep them for resuming at a later time.
        Set<String> activeScans = Preferences.getPreference("bcnsdk-active-scans");

        // With no active scans, the method returns before writing, so the resume set keeps its
        // earlier contents.
        if (activeScans.isEmpty()) {
            return;
        }

        Logger.i("ScanManager:stopActiveScans()", "Stopping active scans. #" + activeScans.size());

        // Save all active scans to nv storage and use them to resume when BT or LBS are resumed by the user.
        Preferences.setPreference("bcnsdk-scans-to-resume", activeScans);

        for (String deploymentIdStr : activeScans) {

            try {
                long deploymentId = Long.parseLong(deploymentIdStr);
                // Failure is reported before the stop request. For codes 2100, 2101 or 2103 with a
                // nonzero id, notifyFailed also re-adds the id to the active set; a STOPPED
                // broadcast for that id would remove it again through notifyStopped.
                notifyFailed(state, deploymentId);
                getInstance().stopScanningInternal(deploymentId);
            } catch (BeaconPlusError | NumberFormatException e) {
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * The id leaves the active set before any callback runs, so getActiveScans called from
     * onStopScanning no longer lists it.
     */
    private void notifyStopped(long deploymentId) {

        Set<String> activeScans = Preferences.getPreference("bcnsdk-active-scans");
        activeScans.remove(String.valueOf(deploymentId));
        Preferences.setPreference("bcnsdk-active-scans", activeScans);

        synchronized (notifiers) {

            notifiers.removeAll(Collections.singleton(null));

            for (ScanNotifier callback : new ArrayList<>(notifiers)) {
                callback.onStopScanning(deploymentId);
            }
        }
    }

    /**
     * The id joins the active set before any callback runs, so getActiveScans called from
     * onStartScanning already lists it.
     */
    private void notifyStarted(long deploymentId) {

        Set<String> activeScans = Preferences.getPreference("bcnsdk-active-scans");
        activeScans.add(String.valueOf(deploymentId));
        Preferences.setPreference("bcnsdk-active-scans", activeScans);

        synchronized (notifiers) {

            notifiers.removeAll(Collections.singleton(null));

            for (ScanNotifier callback : new ArrayList<>(notifiers)) {
                callback.onStartScanning(deploymentId);
            }
        }
    }

    /**
     * Example: code 2101 with id 0 and active set {"7","9"} calls onScanFailure(error, 7) and
     * onScanFailure(error, 9) on each notifier. The same code with id 5 reports only 5 and adds
     * "5" to the active set. Code 2102 reports nothing.
     */
    private void notifyFailed(int errorCode, long deploymentId) {

        Set<Long> deploymentsToReport = new HashSet<>();

        // Only the error codes 2101, 2103 and 2100 are reported to the notifiers.
        if (2101 == errorCode
                || 2103 == errorCode
                || 2100 == errorCode) {

            if (0L == deploymentId) {
                // Notify failure for all active scans
                Set<String> activeScans = Preferences.getPreference("bcnsdk-active-scans");
                for (String deploymentIdStr : activeScans) {
                    try {
                        deploymentsToReport.add(Long.parseLong(deploymentIdStr));
                    } catch (NumberFormatException e) {
                        Logger.printStackTrace(e);
                    }
                }
            } else {
                // Notify failure for this deployment
                deploymentsToReport.add(deploymentId);

                // A failed single deployment is kept in the active set, so getActiveScans still
                // lists it. An id-0 failure or stopActiveScans also picks it up from that set.
                Set<String> activeScans = Preferences.getPreference("bcnsdk-active-scans");
                activeScans.add(String.valueOf(deploymentId));
                Preferences.setPreference("bcnsdk-active-scans", activeScans);
            }

            synchronized (notifiers) {

                // One ScanError is shared by every callback and every deployment in this dispatch.
                ScanError error = new ScanError(errorCode);

                notifiers.removeAll(Collections.singleton(null));

                // Each callback receives all failed deployments before the next callback is
                // called; the order within the set is not fixed.
                for (ScanNotifier callback : new ArrayList<>(notifiers)) {

                    for (Long failedDeploymentId : deploymentsToReport) {
                        callback.onScanFailure(error, failedDeploymentId);
                    }
                }
            }
        }
    }

    public List<Long> getActiveScans() {

        // Collecting into a set merges entries that parse to the same id, e.g. "07" and "7" both
        // become 7. Unparsable entries are logged and skipped, and the returned list has no
        // defined order.
        Set<Long> scans = new HashSet<>();

        for (String deploymentIdStr : Preferences.getPreference("bcnsdk-active-scans")) {

            try {
                scans.add(Long.parseLong(deploymentIdStr));
            } catch (NumberFormatException e) {
                Logger.printStackTrace(e);
            }
        }

        return new ArrayList<>(scans);
    }
}
