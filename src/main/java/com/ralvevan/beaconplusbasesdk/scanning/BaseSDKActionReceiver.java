/*
 * Reacts to system broadcasts by pausing or resuming beacon scans through ScanManager. When
 * Bluetooth is turning off or location is switched off, active scans are stopped. When Bluetooth
 * or location comes back on, the saved scans resume, but only if Bluetooth validation passes. A
 * connectivity change while online is only logged. Any exception is caught and logged inside
 * onReceive and goes no further.
 */
package com.ralvevan.beaconplusbasesdk.scanning;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.initialization.BluetoothAuthenticator;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Utilities;

public class BaseSDKActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            String action = intent.getAction();

            // The Bluetooth branch runs only on API 18 and above, the minimum ScanManager is
            // annotated with.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && Build.VERSION.SDK_INT >= 18) {

                // Only TURNING_OFF and ON are acted on; TURNING_ON, OFF and a missing state, which
                // reads as ERROR, fall through to the default case.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        attemptStopScan(context);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        attemptResumeScan(context);
                        break;
                    default:
                        break;
                }

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                if (Utilities.isOnline(context)) {

                    Logger.i("BaseSDKActionReceiver", "Connected to network. Sending pending logs");

                }

            } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Utilities.isLocationEnabled(context)) {
                    attemptResumeScan(context);
                } else {
                    attemptStopScan(context);
                }
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    private void attemptResumeScan(Context context) {
        // Scans resume only when validation returns 0; with any other status they stay paused.
        int status = BluetoothAuthenticator.getInstance().validateBluetooth(context);
        if (status == 0) {
            // BeaconPlusManager is set up with this context first, because ScanManager's
            // constructor and scan calls read the SDK context through getInstance(null).
            BeaconPlusManager.getInstance(context);
            ScanManager.getInstance().resumeActiveScans();
        }
    }

    private void attemptStopScan(Context context) {
        // The validation status becomes the failure code passed to stopActiveScans. Notifiers hear
        // of it only when it is 2100, 2101 or 2103.
        int error = BluetoothAuthenticator.getInstance().validateBluetooth(context);
        BeaconPlusManager.getInstance(context);
        ScanManager.getInstance().stopActiveScans(error);
    }
}
