/*
 * Coordinates SDK start-up and passes its outcome to every registered InitializationCallback. init
 * or onBluetoothVerified asks InitializationApiManager for the core API base. Once that arrives,
 * the configuration is fetched through ConfigurationManager with this object as its callback.
 * onConfigurationSuccess then leads to onInitializationSuccess on every listener. Any error from
 * the API step or the configuration step is forwarded as onInitializationFailure. The shared
 * listener list is only read or changed while the list itself is locked. Listeners stay registered
 * after being notified, so later runs notify them again.
 */
package com.ralvevan.beaconplusbasesdk.initialization;

import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.configuration.ConfigurationCallback;
import com.ralvevan.beaconplusbasesdk.configuration.ConfigurationManager;
import com.ralvevan.beaconplusbasesdk.http.HttpManager;
import com.ralvevan.beaconplusbasesdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class InitializationManager implements InternalInitializationCallback, ConfigurationCallback {
    // Singleton class instance
    private static volatile InitializationManager mInstance;
    private final ArrayList<InitializationCallback> initializationCallbacks = new ArrayList<>();

    private InitializationManager() {
    }

    public static InitializationManager getInstance(InitializationCallback callback) {
        buildSingletonManagerInstance();
        // Every getInstance call also registers its callback, so repeated calls with the same
        // listener add it only once, and a null callback is ignored.
        mInstance.registerCallback(callback);
        return mInstance;
    }

    private static void buildSingletonManagerInstance() {
        if (mInstance == null) {
            synchronized (InitializationManager.class) {
                if (mInstance == null) {
                    mInstance = new InitializationManager();
                }
            }
        }
    }

    void registerCallback(InitializationCallback callback) {
        synchronized (initializationCallbacks) {
            // The null check and the contains check keep the list free of nulls and duplicates.
            if (callback != null && !initializationCallbacks.contains(callback)) {
                initializationCallbacks.add(callback);
            }
        }
    }

    void unregisterCallback(InitializationCallback callback) {
        synchronized (initializationCallbacks) {
            if (callback != null && initializationCallbacks.contains(callback)) {
                initializationCallbacks.remove(callback);
            }
        }
    }

    public void init() {
        InitializationApiManager.getInstance().getCoreApiBase(this);
    }

    @Override
    public void onBluetoothVerified() {
        InitializationApiManager.getInstance().getCoreApiBase(this);
    }

    @Override
    public void onCoreApiBaseReceived(String coreApiBase) {
        // If getting the HttpManager throws an InitializationError, the error is only logged. The
        // configuration fetch still runs, with an empty deployment ID string.
        String deploymentIds = "";
        try {
            deploymentIds = HttpManager.getInstance().mDeploymentIds;
        } catch (InitializationError error) {
            Logger.printStackTrace(error);
        }
        ConfigurationManager.getInstance(this).fetchConfiguration(deploymentIds);
    }

    @Override
    public void onConfigurationReceived() {
        synchronized (initializationCallbacks) {
            // Null entries are dropped before the loop. Each listener is called while the lock is
            // held, so a listener that registers or unregisters from another thread waits until
            // the loop ends.
            initializationCallbacks.removeAll(Collections.singleton(null));
            for (InitializationCallback callback : initializationCallbacks) {
                callback.onInitializationSuccess();
            }
        }
    }

    @Override
    public void onInitializationError(BeaconPlusError error) {
        synchronized (initializationCallbacks) {
            initializationCallbacks.removeAll(Collections.singleton(null));
            for (InitializationCallback callback : initializationCallbacks) {
                callback.onInitializationFailure(error);
            }
        }
    }

    @Override
    public void onConfigurationSuccess() {
        // A configuration success is handled exactly like onConfigurationReceived.
        onConfigurationReceived();
    }

    @Override
    public void onConfigurationFailure(BeaconPlusError error) {
        synchronized (initializationCallbacks) {
            initializationCallbacks.removeAll(Collections.singleton(null));
            for (InitializationCallback callback : initializationCallbacks) {
                callback.onInitializationFailure(error);
            }
        }
    }

}
