package com.ralvevan.beaconplusbasesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.ralvevan.beaconplusbasesdk.configuration.BPConfiguration;
import com.ralvevan.beaconplusbasesdk.configuration.BPDeployment;
import com.ralvevan.beaconplusbasesdk.configuration.ConfigurationManager;
import com.ralvevan.beaconplusbasesdk.http.HttpManager;
import com.ralvevan.beaconplusbasesdk.initialization.InitializationCallback;
import com.ralvevan.beaconplusbasesdk.initialization.InitializationError;
import com.ralvevan.beaconplusbasesdk.initialization.InitializationManager;
import com.ralvevan.beaconplusbasesdk.initialization.SdkMode;
import com.ralvevan.beaconplusbasesdk.logging.LogClientInstall;
import com.ralvevan.beaconplusbasesdk.logging.LogManager;
import com.ralvevan.beaconplusbasesdk.scanning.ScanManager;
import com.ralvevan.beaconplusbasesdk.scanning.ScanNotifier;
import com.ralvevan.beaconplusbasesdk.utils.DBHelper;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Preferences;

import java.util.List;

import org.json.JSONObject;

/**
 * The facade class to the sdk.
 * <p>
 * Provides methods to initialize the SDK, manage deployment configurations and start or stop scanning.
 * An instance is obtained through {@link #getInstance(Context context)}, and one of the init methods
 * must be called before any other method.
 * <p>
 * When initializing with a different {@link SdkMode} than the previous one, existing configurations
 * and schedules are cleared before the initialization begins.
 *
 * @see InitializationManager To check initialization details.
 * @see BeaconPlusError All errors in SDK
 * @see ScanNotifier To notify scanning events
 * @see ScanManager To do scanning
 * @see BPConfiguration
 */

public class BeaconPlusManager {
    /**
     * Only an application context is held (see the constructor), which is why this static field
     * can suppress the context-leak lint.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BeaconPlusManager mInstance;
    public final Context mSdkContext;

    // used to identify the SdkMode that SDK has been initialized in last app session.
    private SdkMode mMode = null;

    private BeaconPlusManager(Context context) {
        mSdkContext = context.getApplicationContext();
    }

    /**
     * Returns the singleton instance bound to the application context of the given context.
     * If the application context differs from the one held by the current instance, a new
     * instance replaces it.
     *
     * @param context any context; its application context is kept inside the sdk.
     * @return instance of {@link BeaconPlusManager}
     */
    public static BeaconPlusManager getInstance(Context context) {
        // Double-checked locking. mInstance is volatile so a thread that skips the lock sees a
        // fully built instance.
        if (mInstance == null) {
            synchronized (BeaconPlusManager.class) {
                if (mInstance == null) {
                    // Null is accepted only once an instance exists, because the first call needs
                    // a context to bind to.
                    if (context == null) {
                        throw new IllegalArgumentException("Context should not be null. Seams link BPSDK leaked its context.");
                    }
                    mInstance = new BeaconPlusManager(context);
                    // initSupporters reads the context through mInstance, so it must run after the
                    // assignment above.
                    mInstance.initSupporters();
                }
            }
        }

        // This runs on every call, outside the lock. When the caller's application context hashes
        // differently from the held one, a fresh instance replaces the old one. The replacement
        // starts with mMode null, so every guarded method reports NOT_INITIALIZED until init is
        // called on it again.
        if (context != null && context.getApplicationContext().hashCode() != mInstance.mSdkContext.hashCode()) {
            mInstance = new BeaconPlusManager(context);
            mInstance.initSupporters();
        }

        return mInstance;
    }

    /**
     * To initialize all the supportive classes which requires only an application context.
     */
    private void initSupporters() {
        Preferences.initializePreferences(mInstance.mSdkContext);
        DBHelper.initializeDbHelper(mInstance.mSdkContext);
        ConfigurationManager.getInstance().initConfigValuesIfNeeded(mInstance.mSdkContext);
    }

    /**
     * This method should be invoked first, before calling any other sdk method.
     *
     * @param mode     should be one of {@link SdkMode}
     * @param callback Callback when initialization is a success or failure.
     */
    public void init(SdkMode mode, InitializationCallback callback) {
        // Empty key and secret pass only in SdkMode.WITHOUT_SERVER. Any other mode fails with
        // SERVICE_KEY_NULL.
        init(mode, "", "", "", callback);
    }

    /**
     * This method should be invoked first, before calling any other sdk method.
     *
     * @param mode      should be one of {@link SdkMode}
     * @param appKey    should not be empty or {@code null}
     * @param appSecret should not be empty or {@code null}
     * @param callback  Callback when initialization is a success or failure.
     */
    public void init(SdkMode mode, String appKey, String appSecret, InitializationCallback callback) {
        init(mode, appKey, appSecret, "", callback);
    }

    /**
     * This method should be invoked first, before calling any other sdk method.
     *
     * @param mode          should be one of {@link SdkMode}
     * @param appKey        should not be empty or {@code null}
     * @param appSecret     should not be empty or {@code null}
     * @param deploymentIds Represents deployments from it when initial configuration data fetch should be started.
     * @param callback      Callback when initialization is a success or failure.
     */
    public void init(SdkMode mode, String appKey, String appSecret, String deploymentIds, InitializationCallback callback) {
        // The mode is recorded, and stored below, before the key checks. A failed init for an
        // empty key clears it again, so the SDK is not marked as initialized.
        mMode = mode;

        // if the previous mode was not the mode as now,
        // delete the configs available currently.
        // Maybe there exists pending schedules in previous mode.
        // So, completely delete them.
        int mKey = (int) Preferences.getPreference("bcnsdk-mode", 0L);
        // The stored mode is an SdkMode ordinal and defaults to 0 when nothing is stored. A first
        // run in the mode at ordinal 0 therefore clears nothing, and reordering SdkMode constants
        // changes what stored values mean.
        if (SdkMode.values()[mKey] != mMode) {
            ConfigurationManager.getInstance().clearConfigsAndSchedules();
        }

        // Saved so that the next init, even in a later app session, can detect a mode change.
        Preferences.setPreference("bcnsdk-mode", mMode.ordinal());

        // The install log is sent once. The flag lives in preferences, so deactivate clearing them
        // makes the next init send it again.
        if (Preferences.getPreference("bcnsdk-flag-client-install-log", false) == false) {
            LogManager.getInstance().putLog(new LogClientInstall());
            Preferences.setPreference("bcnsdk-flag-client-install-log", true);
        }

        // Without a server, success is reported at once on the calling thread. The key, secret and
        // deployment ids are ignored.
        if (mMode == SdkMode.WITHOUT_SERVER) {
            callback.onInitializationSuccess();
        } else {
            if (TextUtils.isEmpty(appKey)) {
                mMode = null;
                callback.onInitializationFailure(new InitializationError(InitializationError.Codes.SERVICE_KEY_NULL));
                return;
            }
            if (TextUtils.isEmpty(appSecret)) {
                mMode = null;
                callback.onInitializationFailure(new InitializationError(InitializationError.Codes.APP_SECRET_NULL));
                return;
            }

            // HttpManager receives the credentials before InitializationManager starts.
            // InitializationManager reports the outcome through callback.
            HttpManager.getInstance(appKey, appSecret, HttpManager.reOrderDeploymentIds(deploymentIds));
            InitializationManager.getInstance(callback).init();
        }

    }

    /**
     * Registers a callback for scan results.
     *
     * @param notifier Callback when on device scanned.
     */
    private void registerScanNotifier(ScanNotifier notifier) throws BeaconPlusError {
        if (mInstance == null || mMode == null) {
            throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
        }


        // JELLY_BEAN_MR2 (API 18) is the first Android level with the Bluetooth LE APIs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new InitializationError(InitializationError.Codes.BT_LE_UNAVAILABLE);
        }
        ScanManager.getInstance().registerCallback(notifier);
    }

    /**
     * Unregisters a callback for scan results.
     *
     * @param notifier Callback to prevent from receiving scan results.
     */
    private void unregisterScanNotifier(ScanNotifier notifier) throws BeaconPlusError {
        if (mInstance == null || mMode == null) {
            throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new InitializationError(InitializationError.Codes.BT_LE_UNAVAILABLE);
        }
        ScanManager.getInstance().unregisterCallback(notifier);
    }

    /**
     * Starts all scans.
     * <p>
     * notifier will receive events that are triggered by scans of all deployments.
     * Errors are reported through the notifier's onScanFailure, with {@code 0L} as the deployment id:
     * {@code InitializationError.Codes.NOT_INITIALIZED}, {@code InitializationError.Codes.CONFIGURATION_NOT_RECEIVED}
     * when no configuration exists, or {@code InitializationError.Codes.SDK_EXPIRED}.
     *
     * @param notifier Callback to receive scan results.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScanning(ScanNotifier notifier) {
        // Nothing is thrown to the caller. Errors are logged and passed to onScanFailure only when
        // notifier is non-null.
        try {
            if (mInstance == null || mMode == null) {
                throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
            }

            // At least one deployment configuration must exist before scanning of all deployments
            // starts.
            if (ConfigurationManager.getInstance().getConfigurations().size() == 0) {
                throw new InitializationError(InitializationError.Codes.CONFIGURATION_NOT_RECEIVED);
            } else {
                long now = System.currentTimeMillis();
                // The expiry is an epoch time in milliseconds, and 0 means none is stored. For
                // example, with expires 1000 a call at now 1001 fails and one at 1000 passes.
                long expires = Preferences.getPreference("bcnsdk-config-sdk-expires", 0L);
                if (expires != 0 && now > expires) {
                    throw new InitializationError(InitializationError.Codes.SDK_EXPIRED);
                }
                // The notifier is registered only after the configuration and expiry checks pass.
                if (notifier != null) {
                    registerScanNotifier(notifier);
                }
                ScanManager.getInstance().startScanning();
            }

        } catch (BeaconPlusError e) {
            Logger.printStackTrace(e);
            if (notifier != null) {
                notifier.onScanFailure(e, 0L);
            }
        }
    }

    /**
     * Starts scan of a particular deployment.
     * <p>
     * Errors are reported through the notifier's onScanFailure with the given deployment id:
     * {@code InitializationError.Codes.NOT_INITIALIZED}, {@code InitializationError.Codes.CONFIGURATION_NOT_RECEIVED}
     * when the deployment has no configuration, or {@code InitializationError.Codes.SDK_EXPIRED}.
     *
     * @param notifier     Callback to receive scan results.
     * @param deploymentId id of the deployment which scanning has to be started.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScanning(long deploymentId, ScanNotifier notifier) {
        try {
            if (mInstance == null || mMode == null) {
                throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
            }

            // Only this deployment needs a configuration, unlike the all-deployment start, which
            // needs at least one of any.
            if (ConfigurationManager.getInstance().getConfigurations().get(deploymentId) == null) {
                throw new InitializationError(InitializationError.Codes.CONFIGURATION_NOT_RECEIVED);
            } else {
                long now = System.currentTimeMillis();
                long expires = Preferences.getPreference("bcnsdk-config-sdk-expires", 0L);
                if (expires != 0 && now > expires) {
                    throw new InitializationError(InitializationError.Codes.SDK_EXPIRED);
                }
                if (notifier != null) {
                    registerScanNotifier(notifier);
                }
                ScanManager.getInstance().startScanning(deploymentId);
            }
        } catch (BeaconPlusError e) {
            Logger.printStackTrace(e);
            if (notifier != null) {
                notifier.onScanFailure(e, deploymentId);
            }
        }
    }

    /**
     * Stops all type scans
     *
     * @param notifier Callback to stop receiving scan results.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScanning(ScanNotifier notifier) {
        if (mInstance == null || mMode == null) {
            // If the SDK is not initialized and notifier is null, the call returns without
            // stopping anything.
            if (notifier == null) return;
            notifier.onScanFailure(new InitializationError(InitializationError.Codes.NOT_INITIALIZED), 0L);
        }
        ScanManager.getInstance().stopScanning();
    }

    /**
     * Stops scanning of a particular deployment.
     *
     * @param notifier     Callback to stop receiving scan results.
     * @param deploymentId id of the deployment which scanning has to be stopped.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopScanning(long deploymentId, ScanNotifier notifier) throws BeaconPlusError {
        try {
            if (mInstance == null || mMode == null) {
                if (notifier == null) return;
                notifier.onScanFailure(new InitializationError(InitializationError.Codes.NOT_INITIALIZED), deploymentId);
                return;
            }

            ScanManager.getInstance().stopScanning(deploymentId);
        } catch (BeaconPlusError e) {
            // Here the failure comes from ScanManager.stopScanning. Unlike the start methods, it
            // is rethrown to the caller after logging.
            Logger.printStackTrace(e);
            throw e;
        }
    }


    /**
     * Adds a deployment configuration using a json object.
     * <p>
     * To use this method, {@link SdkMode#WITHOUT_SERVER} has to be used as sdk mode.
     *
     * @param deploymentId id of the deployment.
     * @param json         json object representing a deployment configuration.
     * @throws InitializationError {@code InitializationError.Codes.NOT_INITIALIZED} if the sdk is not initialized,
     *                             {@code InitializationError.Codes.UN_SUPPORTED_MODE} if the sdk is initialized in another mode.
     */
    public void addDeploymentConfiguration(long deploymentId, JSONObject json) throws BeaconPlusError {
        // Initialization is checked before the mode, so an uninitialized SDK always reports
        // NOT_INITIALIZED.
        if (mInstance == null || mMode == null) {
            throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
        }

        // The app can supply or remove configurations only when no server is used.
        if (mMode != SdkMode.WITHOUT_SERVER) {
            throw new InitializationError(InitializationError.Codes.UN_SUPPORTED_MODE);
        }

        ConfigurationManager.getInstance().addDeploymentConfigurationFromApp(deploymentId, json);
    }

    /**
     * Removes a deployment configuration.
     * <p>
     * Configuration of a deployment can be added, when calling {@link #addDeploymentConfiguration(long, JSONObject)}
     *
     * @param deploymentId id of the deployment.
     * @throws InitializationError {@code InitializationError.Codes.NOT_INITIALIZED} if the sdk is not initialized,
     *                             {@code InitializationError.Codes.UN_SUPPORTED_MODE} if the sdk is initialized in a
     *                             mode other than {@link SdkMode#WITHOUT_SERVER}.
     */
    public boolean removeDeployment(long deploymentId) throws BeaconPlusError {
        if (mInstance == null || mMode == null) {
            throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
        }

        if (mMode != SdkMode.WITHOUT_SERVER) {
            throw new InitializationError(InitializationError.Codes.UN_SUPPORTED_MODE);
        }

        return ConfigurationManager.getInstance().removeDeployment(deploymentId);
    }

    /**
     * Get current set of deployments, which SDK scans or will start scanning.
     *
     * @return List of {@link BPDeployment}
     */
    public List<BPDeployment> getDeployments() throws BeaconPlusError {
        if (mInstance == null || mMode == null) {
            throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
        }

        return ConfigurationManager.getInstance().getDeployments();
    }

    /**
     * Get configuration of a deployment. A configuration of a deployment, fetched from server or
     * added by calling {@link #addDeploymentConfiguration(long, JSONObject)}.
     *
     * @param deploymentId id of the deployment.
     * @return {@link BPConfiguration}
     * @throws InitializationError {@code InitializationError.Codes.NOT_INITIALIZED} if the sdk is not initialized.
     * @see BPConfiguration
     */
    private BPConfiguration getConfiguration(long deploymentId) throws BeaconPlusError {
        if (mInstance == null || mMode == null) {
            throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
        }

        return ConfigurationManager.getInstance().getConfiguration(deploymentId);
    }

    /**
     * Get active scan ids.
     *
     * @return List<Long>
     */
    public List<Long> getActiveScans() throws InitializationError {
        if (mInstance == null || mMode == null) {
            throw new InitializationError(InitializationError.Codes.NOT_INITIALIZED);
        }

        return ScanManager.getInstance().getActiveScans();
    }

    /**
     * Stops all scans, cleans up the database and clears the preferences.
     * <p>
     * !!! Use it with careful. Once SDK deactivates nothing can be persisted or nothing can be captured.
     */
    private void deactivate() {
        // The guard matches the API level required by stopScanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stopScanning(null);
        }
        DBHelper.getInstance().cleanUp();
        // Preferences are cleared last. Afterwards the stored mode reads as ordinal 0 and the
        // install flag reads as unset.
        Preferences.clearPreference();
    }
}
