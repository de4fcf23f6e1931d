package com.ralvevan.beaconplusbasesdk.configuration;

import android.content.Context;
import android.os.Bundle;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.logging.LogManager;
import com.ralvevan.beaconplusbasesdk.scanning.ScanManager;
import com.ralvevan.beaconplusbasesdk.utils.Logger;
import com.ralvevan.beaconplusbasesdk.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages the recording, updating and removing of configuration files for
 * each deployment provided. Also deals with the configuration updating
 * schedules.
 *
 */
public class ConfigurationManager implements InternalConfigurationCallback {

    private static final String TAG = "ConfigurationManager";
    /**
     * Volatile so the double-checked lock in buildSingletonManagerInstance never hands another
     * thread a half-built reference.
     */
    private static volatile ConfigurationManager mInstance = null;

    /** Used to dispatch scheduled jobs. **/
    private FirebaseJobDispatcher firebaseJobDispatcher;

    /** Internal {@link ConfigurationCallback} instances. **/
    private final ArrayList<ConfigurationCallback> configurationCallbacks =
                                                                       new ArrayList<>();

    /**
     * HashMap of {@link BPConfiguration} where the key is the deployment id.
     * BPConfigurations are stored here when
     * {@link #addDeploymentConfigurationFromApp(long, JSONObject)} is called.
     */
    protected final HashMap<Long, BPConfiguration> mConfiguration = new HashMap<>();


    /**
     * The {@link ConfigurationCallback} passed here is added to the registered
     * callbacks unless it is null or already registered. Registered callbacks
     * are notified once and then removed.<br><br>
     *
     * You can also use any method provided by the {@link ConfigurationManager}
     * from the instance returned.
     *
     * @param configurationCallback {@linkplain ConfigurationCallback} to be
     *                              notified of the configuration result
     */
    public static ConfigurationManager getInstance
                                    (ConfigurationCallback configurationCallback)
    {
        // Null and already registered callbacks are ignored by registerCallback, so calling this
        // repeatedly with the same callback notifies it only once.
        getInstance().registerCallback(configurationCallback);

        return mInstance;
    }

    /**
     * You can use any method provided by the {@link ConfigurationManager} from
     * the instance returned.
     */
    public static ConfigurationManager getInstance() {
        buildSingletonManagerInstance();

        return mInstance;
    }

    private static void buildSingletonManagerInstance() {

        if (mInstance == null) {
            // Second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (ConfigurationManager.class) {
                if (mInstance == null) {

                    ConfigurationManager instance = new ConfigurationManager();

                    Context mSdkContext = BeaconPlusManager.getInstance(null)
                                                                .mSdkContext;

                    // The instance is published only after the dispatcher is assigned; the job
                    // methods still return early while the dispatcher is null.
                    instance.firebaseJobDispatcher = new FirebaseJobDispatcher(
                                            new GooglePlayDriver(mSdkContext));
                    mInstance = instance;
                }
            }
        }
    }

    /**
     * If no configurations are loaded yet, the deployments are set up from
     * the cached configurations in the Preferences.
     */
    public void initConfigValuesIfNeeded(Context context) {
        // Runs only while the map is empty, so once any deployment is added, later calls load
        // nothing from the Preferences.
        if (mInstance.mConfiguration.size() == 0) {
            JSONArray deploymentIdArray =
                    Preferences.getPreference("bcnsdk-deployment-ids",
                                              new JSONArray());

            for (int i = 0; i < deploymentIdArray.length(); i++) {
                // optLong yields 0 for an entry that is not a number.
                long deployment = deploymentIdArray.optLong(i);
                JSONObject configurationObject =
                                    Preferences.fetchConfiguration(context,
                                                                   deployment);
                try {
                    // Passes true so a configuration just read from the Preferences is not written
                    // back.
                    mInstance.addDeploymentConfigurationFromApp(deployment,
                                                      configurationObject,
                                                      true);
                } catch (BeaconPlusError beaconPlusError) {
                    // A bad cached deployment is logged and skipped; the remaining ones still
                    // load.
                    Logger.printStackTrace(beaconPlusError);
                }
            }
        }
    }

    void registerCallback(ConfigurationCallback configurationCallback) {
        // Same lock as the notify loops, so registering cannot change the list while it is being
        // iterated on another thread.
        synchronized (configurationCallbacks) {
            if (configurationCallback != null &&
                !configurationCallbacks.contains(configurationCallback))
            {
                configurationCallbacks.add(configurationCallback);
            }
        }
    }

    void unregisterCallback(ConfigurationCallback configurationCallback) {
        synchronized (configurationCallbacks) {
            if (configurationCallback != null &&
                       configurationCallbacks.contains(configurationCallback))
            {
                configurationCallbacks.remove(configurationCallback);
            }
        }
    }

    /**
     * Call to fetch Configuration from the BeaconPlusAPI.
     *
     * @param deploymentId identifies the deployment whose configuration is
     *                     fetched
     */
    public void fetchConfiguration(String deploymentId) {
        ConfigurationApiManager.getInstance()
                               .getConfiguration(this, deploymentId);
    }

    @Override
    public void onConfigurationJsonReceived(JSONObject configObject) {

        try {
            JSONObject configsObject = configObject.optJSONObject(
                                                   "configs");

            if (configsObject == null) {
                throw new ConfigurationError(2200);
            }

            LogManager sender = LogManager.getInstance();
            ConfigurationManager configurationManager = getInstance();

            Iterator<String> iterator = configsObject.keys();
            while (iterator.hasNext()) {

                String deploymentId = iterator.next();
                // Each key of "configs" is taken as the deployment id.
                long deploymentIdValue;
                try {
                    deploymentIdValue = Long.parseLong(deploymentId);
                } catch (NumberFormatException e) {
                    throw new ConfigurationError(2200);
                }
                BPConfiguration addedConfiguration =
                        addDeploymentConfigurationFromApp(deploymentIdValue,
                                                configsObject.optJSONObject(
                                                deploymentId));

                // Intervals are held in milliseconds but scheduled in seconds, e.g. 3600000 ms
                // becomes 3600 s; integer division drops the rest, so 1500 ms becomes 1 s and
                // anything under 1000 ms becomes 0.
                sender.scheduleLogUploadJob(deploymentIdValue,
                                            (int) (addedConfiguration
                                                  .getLogSyncInterval() /
                                                   1000L));

                configurationManager.scheduleConfigSyncJob(deploymentIdValue,
                                            (int) (addedConfiguration
                                                   .getSyncInterval() / 1000L));
            }

            // Callbacks hear success once, after every deployment has been added and scheduled.
            onDeviceListSaved();

        } catch (BeaconPlusError beaconPlusError) {
            // A failing deployment stops the loop; deployments handled before it stay stored and
            // scheduled.
            onConfigurationError(beaconPlusError);
        }
    }

    @Override
    public void onDeviceListSaved() {

        synchronized (configurationCallbacks) {
            // Drops nulls so the loop never calls a method on one.
            configurationCallbacks.removeAll(
                                          Collections.singleton((ConfigurationCallback) null));


            // Each callback is removed right after it is notified, making registrations one-shot.
            // A callback must not register or unregister from inside its notification, since the
            // list is mid-iteration.
            Iterator<ConfigurationCallback> iterator =
                                          configurationCallbacks.iterator();
            while (iterator.hasNext()) {
                iterator.next().onConfigurationSuccess();
                iterator.remove();
            }
        }
    }

    @Override
    public void onConfigurationError(BeaconPlusError error) {

        synchronized (configurationCallbacks) {
            configurationCallbacks.removeAll(
                                        Collections.singleton((ConfigurationCallback) null));

            Iterator<ConfigurationCallback> iterator =
                                        configurationCallbacks.iterator();
            while (iterator.hasNext()) {
                iterator.next().onConfigurationFailure(error);
                iterator.remove();
            }
        }
    }

    /**
     * Creates and stores a {@link BPConfiguration} with the configuration
     * details in the JSONObject passed in. If the configurationJson is
     * formatted well a BPConfiguration will be added and returned, if not an
     * exception will be thrown.
     *
     * @param deploymentId of the deployment for this BPConfiguration
     * @param configurationJson contains all the values used in the application
     * @return a fully formed BPConfiguration
     *
     * @throws BeaconPlusError if certain params are missing
     */
    public BPConfiguration addDeploymentConfigurationFromApp
                                               (long deploymentId,
                                                JSONObject configurationJson)
                                                       throws BeaconPlusError
    {
        return addDeploymentConfigurationFromApp(deploymentId,
                                                 configurationJson,
                                                 false);
    }

    /**
     * Creates and stores a {@link BPConfiguration} with the configuration
     * details in the JSONObject passed in. If the configurationJson is
     * formatted well a BPConfiguration will be added and returned, if not an
     * exception will be thrown.
     *
     * @param deploymentId of the deployment for this BPConfiguration
     * @param configurationJson contains all the values used in the application
     * @param fromPreferences is true if the configuration was loaded from the
     *                        Preferences, in which case it is not saved again
     * @return a fully formed BPConfiguration
     *
     * @throws BeaconPlusError if certain params are missing
     */
    public BPConfiguration addDeploymentConfigurationFromApp
                                               (long deploymentId,
                                                JSONObject configurationJson,
                                                boolean fromPreferences)
                                                       throws BeaconPlusError
    {
        // Both "configuration" and "devices" are required; the other keys are optional.
        if (configurationJson == null ||
            !configurationJson.has("configuration") ||
            !configurationJson.has("devices"))
        {
            throw new ConfigurationError(2200);
        }

        // optString gives an empty string when the key is absent.
        String logServerURL =
                configurationJson.optString("logServerURL");

        String uploadToken =
                configurationJson.optString("uploadToken");

        BPConfiguration configuration =
                 ConfigurationBuilder.build(configurationJson
                         .optJSONObject("configuration"));

        configuration.logServerURL = logServerURL;
        configuration.uploadToken = uploadToken;


        SpotList spotList =
                ConfigurationBuilder.buildDeviceList(deploymentId,
                                               configurationJson
                                               .optJSONArray("devices"));

        configuration.bpDeviceList.addAll(spotList);

        // Replaces any earlier configuration for the same deployment id.
        mConfiguration.put(deploymentId, configuration);

        if (!fromPreferences) {
            ConfigurationBuilder.saveConfiguration(deploymentId, configuration);
        }

        return configuration;
    }

    /**
     * Removes the stored configuration for the deployment id. If there is a
     * matching deployment id in the internal map of {@link BPConfiguration}
     * then that configuration is removed, any active scan for it is stopped
     * and its scheduled jobs are cancelled.<br>
     *
     * Returns true on successful removal. Returns false if there is a problem
     * or there is no configuration for this deployment id.
     */
    public boolean removeDeployment(long deploymentId) {

        try {
            // Stored copy is removed before the map is checked, so it is removed even when nothing
            // is loaded in memory and false is returned.
            ConfigurationBuilder.removeConfiguration(deploymentId);

            boolean isRemoved = mConfiguration.remove(deploymentId) != null;

            // Scans and jobs are touched only for a deployment that was actually loaded.
            if (isRemoved) {
                //Cancel scanning for this deployment if found
                if (ScanManager.getInstance()
                               .getActiveScans()
                               .contains(deploymentId))
                {
                    ScanManager.getInstance().stopScanning(deploymentId);
                }

                cancelConfigSyncJob(deploymentId);

                LogManager.getInstance().cancelLogUploadJob(deploymentId);
            }


            return isRemoved;
        } catch (Exception e) {
            // Any exception during removal is logged and reported as false.
            Logger.printStackTrace(e);
        }

        return false;
    }

    /**
     * Returns the BPConfiguration for the deployment id passed in.<br>
     *
     * Returns null if there is no match
     */
    public BPConfiguration getConfiguration(long deploymentId) { return
                                                 mConfiguration.get(
                                                 deploymentId); }

    /**
     * Returns a Map<Long, {@link BPConfiguration}> of all the
     * BPConfigurations set for this SDK instance. If there are no
     * Configurations in the HashMap an empty HashMap will be returned.
     */
    public Map<Long, BPConfiguration> getConfigurations() { return
                                           mConfiguration; }

    /**
     * @return
     * a List<{@link BPDeployment}> of all the set BPDeployments for this SDK
     * instance. If there are no BPConfigurations an empty List will be
     * returned.
     */
    public List<BPDeployment> getDeployments() {
        // A new list each call, in HashMap order, which is unspecified.
        List<BPDeployment> bpDeployments = new ArrayList<>();

        for (Map.Entry<Long, BPConfiguration> entry :
                                    mConfiguration.entrySet())
        {
            bpDeployments.add(new BPDeployment(entry.getKey(),
                                               entry.getValue()));
        }

        return bpDeployments;
    }

    /**
     * Records and schedules a configuration update for the given deployment
     * after the configSyncInterval has elapsed.
     *
     * @param deploymentId to identify {@link BPConfiguration}
     * @param configSyncInterval used for job scheduling. This should be
     *                           acquired from the {@link BPConfiguration}.
     */
    public void scheduleConfigSyncJob(final long deploymentId,
                                      final int configSyncInterval)
    {
        // Scheduling is skipped while no dispatcher exists.
        if (firebaseJobDispatcher == null) {
            return;
        }

        final String jobTag = ConfigSchedulerJobService
                                  .getJobTagForDeployment(deploymentId);

        Logger.i(TAG, "Cancelling job schedule " + jobTag);
        // Cancelled before rescheduling so a changed interval takes effect instead of the old
        // schedule.
        firebaseJobDispatcher.cancel(jobTag);

        Bundle bundle = new Bundle();
        bundle.putLong("extra-bp-deployment-id",
                       deploymentId);

        // Example: configSyncInterval 3600 gives a window of 3600 to 3610 seconds.
        Job myJob = firebaseJobDispatcher.newJobBuilder()
                /* the JobService that will be called */
                .setService(ConfigSchedulerJobService.class)
                /* uniquely identifies the job of this deployment */
                .setTag(jobTag)
                /* repeating job */
                .setRecurring(true)
                /* persist past a device reboot */
                .setLifetime(Lifetime.FOREVER)
                /* start between interval and 10 seconds after the interval */
                .setTrigger(Trigger.executionWindow(configSyncInterval,
                                  configSyncInterval + 10))
                /* overwrite existing jobs with the same tag */
                .setReplaceCurrent(true)
                /* retry with exponential backoff */
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                /* run only when any network is available */
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(bundle)
                .build();

        Logger.i(TAG, "Scheduling job " + jobTag +
                            " in time window " + configSyncInterval);

        // mustSchedule throws when the dispatcher cannot schedule the job.
        firebaseJobDispatcher.mustSchedule(myJob);
    }

    /**
     * If an update has been scheduled for the deployment passed in then this
     * will cancel it.
     *
     * @param deploymentId used to identify the config updates to cancel
     */
    public void cancelConfigSyncJob(final long deploymentId) {
        if (firebaseJobDispatcher == null) {
            return;
        }

        final String jobTag = ConfigSchedulerJobService
                                  .getJobTagForDeployment(deploymentId);

        Logger.i(TAG, "Cancelling job schedule " + jobTag);
        firebaseJobDispatcher.cancel(jobTag);
    }

    /**
     * Clears the internal map of {@link BPConfiguration}.
     **/
    public void clearConfigurationMap() {
        mConfiguration.clear();
    }

    /**
     * This clears all the BPConfigurations and unschedules their log uploads
     * and config updates.
     */
    public void clearConfigsAndSchedules() {

        ConfigurationManager configurationManager = getInstance();

        Map<Long, BPConfiguration> configsMap =
                configurationManager.getConfigurations();

        // Ids are read from the map, so jobs must be cancelled before the map is cleared.
        for (Long deploymentId : configsMap.keySet()) {

            configurationManager.cancelConfigSyncJob(deploymentId);

            LogManager.getInstance().cancelLogUploadJob(deploymentId);
        }

        configurationManager.clearConfigurationMap();

        // Empty id list means initConfigValuesIfNeeded finds no cached deployments to load.
        Preferences.setPreference("bcnsdk-deployment-ids", "[]");
    }
}
