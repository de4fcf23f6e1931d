package com.ralvevan.beaconplusbasesdk.configuration;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.utils.Logger;

/**
 * Used by FirebaseJobDispatcher to schedule periodic sync
 */
public class ConfigSchedulerJobService extends JobService {
    private static final String TAG_SYNC_JOB = "config-sync-scheduler-job";

    public ConfigSchedulerJobService() {
    }

    /**
     * This method is used to generate Job Tag
     *
     * @param deploymentId contains the deployment id.
     * @return job tag.
     */
    public static String getJobTagForDeployment(long deploymentId) {
        // Gives each deployment its own tag, for example "config-sync-scheduler-job-42".
        return TAG_SYNC_JOB + "-" + deploymentId;
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Logger.i(TAG_SYNC_JOB, "Job Started (" + jobParameters.getTag() + ")");
        try {
            // Called only for its side effect; the returned instance is not used.
            BeaconPlusManager.getInstance(this);
            // A missing extra yields 0, which is still passed to fetchConfiguration as "0".
            long deploymentId = jobParameters.getExtras().getLong(BPDeployment.EXTRA_DEPLOYMENT_ID, 0);
            ConfigurationManager.getInstance(new ConfigurationCallback() {
                @Override
                public void onConfigurationSuccess() {
                    Logger.i(TAG_SYNC_JOB, "Job Success (" + jobParameters.getTag() + ")");
                    // false as job is successful
                    jobFinished(jobParameters, false);
                }

                @Override
                public void onConfigurationFailure(BeaconPlusError error) {
                    Logger.i(TAG_SYNC_JOB, "Job Failed (" + jobParameters.getTag() + ")");
                    // true as we want the job to re-schedule
                    jobFinished(jobParameters, true);
                }
            }).fetchConfiguration(String.valueOf(deploymentId));

            // return true if there is still work going on
            return true;
        } catch (Exception e) {
            // Returning false marks the job as having no pending work, and jobFinished is never
            // called on this path.
            Logger.printStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.i(TAG_SYNC_JOB, "Job Stopped (" + jobParameters.getTag() + ")");
        // Returning false asks not to retry the stopped job. A configuration callback that is
        // still pending can still call jobFinished later.
        return false;
    }
}
