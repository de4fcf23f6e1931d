/*
 * Checks that the device can run beacon scanning. The checks run in a fixed order, and the first
 * one that fails decides the result. First the BLE system feature is checked, then whether a
 * Bluetooth adapter exists and is enabled. On Android 6.0 and later, the coarse location
 * permission is checked, and then whether the GPS or network location provider is on. One variant
 * reports through InternalInitializationCallback and throws an InitializationError on failure. The
 * other returns an int code for callers that pass their own context.
 */
package com.ralvevan.beaconplusbasesdk.initialization;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;

public class BluetoothAuthenticator {

    private static volatile BluetoothAuthenticator mInstance;

    private BluetoothAuthenticator() {
    }

    public static BluetoothAuthenticator getInstance() {
        if (mInstance == null) {
            synchronized (BluetoothAuthenticator.class) {
                if (mInstance == null) {
                    mInstance = new BluetoothAuthenticator();
                }
            }
        }
        return mInstance;
    }

    /**
     * Takes its context from the SDK's stored context and throws an InitializationError with the
     * code of the first failed check. onBluetoothVerified is called only when every check passes,
     * so a failure never reaches the callback. The annotation leaves the API 18 check to the
     * caller, because BluetoothManager does not exist below it.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void validateBluetooth(InternalInitializationCallback callback) throws BeaconPlusError {
        Context context = BeaconPlusManager.getInstance(null).mSdkContext;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new InitializationError(2102);
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
            throw new InitializationError(2101);
        // Location permission and provider checks apply only from API 23 (M). Below it, passing
        // the adapter check is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                throw new InitializationError(2103);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Both providers must be off to fail. For example, a network-only location setting
            // still passes.
            if (!gpsEnabled && !networkProviderEnabled)
                throw new InitializationError(2100);
        }
        callback.onBluetoothVerified();
    }

    /**
     * Returns 0 when every check passes, or else the code of the first failed check. Unlike the
     * callback variant, it checks the API level itself.
     */
    public int validateBluetooth(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return 2102;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                return 2101;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return 2103;
                }
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!(gpsEnabled || networkProviderEnabled)) {
                    return 2100;
                }
            }
        } else {
            // Below API 18 the method returns the same code as a missing BLE feature, because
            // BluetoothManager cannot be used there.
            return 2102;
        }
        return 0;
    }

}
