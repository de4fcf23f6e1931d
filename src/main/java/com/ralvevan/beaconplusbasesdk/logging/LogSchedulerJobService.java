/*
 * Runs a scheduled job that uploads one deployment's saved logs. It reads the deployment id from
 * the job extras, loads that deployment's log server URL and upload token, fetches the stored logs
 * inside a database transaction and hands them to the log API. onStartJob returns while the upload
 * is still pending, and the callback later calls jobFinished, asking for a reschedule only on
 * error. After a successful upload the succeeded logs are deleted. After an upload error, an
 * exception or a stop by the system, the log publish switch is reset.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import android.database.sqlite.SQLiteDatabase;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.configuration.BPConfiguration;
import com.ralvevan.beaconplusbasesdk.configuration.ConfigurationManager;
import com.ralvevan.beaconplusbasesdk.utils.DBHelper;
import com.ralvevan.beaconplusbasesdk.utils.Logger;

public class LogSchedulerJobService extends JobService {

    private static final String TAG_LOG_UPLOAD_JOB = "log-upload-scheduler-job";

    /**
     * Builds one tag per deployment, e.g. deploymentId 42 gives "log-upload-scheduler-job-42", so
     * jobs for different deployments get distinct tags.
     */
    public static String getJobTagForDeployment(long deploymentId) {
        return TAG_LOG_UPLOAD_JOB + "-" + Long.toString(deploymentId);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        Logger.i(TAG_LOG_UPLOAD_JOB, "Job Started (" + jobParameters.getTag() + ")");

        try {

            // If the extra is missing, deployment id 0 is used.
            final long deploymentId = jobParameters.getExtras().getLong("extra-bp-deployment-id", 0);

            // Called with this service before the configuration and database singletons are used;
            // the returned instance is not kept.
            BeaconPlusManager.getInstance(this);
            ConfigurationManager configManager = ConfigurationManager.getInstance();
            configManager.initConfigValuesIfNeeded(this);
            BPConfiguration config = configManager.getConfiguration(deploymentId);
            String logServerUrl = config.getLogServerURL();
            String uploadToken = config.getUploadToken();

            SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
            String logsToUpload;

            db.beginTransaction();
            logsToUpload = DBHelper.getInstance().fetchSavedLogs(deploymentId, 0);
            db.setTransactionSuccessful();
            db.endTransaction();

            LogApiManager.getInstance().uploadLogs(logServerUrl, uploadToken, deploymentId, logsToUpload, new InternalLogAPICallback() {

                @Override
                public void onLogsUploaded() {
                    Logger.i(TAG_LOG_UPLOAD_JOB, "Job Success (" + jobParameters.getTag() + ")");
                    // false: the job is not rescheduled after a successful upload.
                    jobFinished(jobParameters, false);
                    DBHelper.getInstance().deleteSucceededLogs();
                }

                @Override
                public void onLogUploadError(BeaconPlusError error) {
                    Logger.i(TAG_LOG_UPLOAD_JOB, "Job Failed (" + jobParameters.getTag() + ")");
                    // true asks the dispatcher to reschedule the job, so the upload is retried
                    // later.
                    jobFinished(jobParameters, true);
                    DBHelper.getInstance().resetLogPublishSwitch();
                }
            });

            // true tells the dispatcher that work continues after this method returns, until one
            // of the callbacks calls jobFinished.
            return true;

        } catch (Exception e) {
            DBHelper.getInstance().resetLogPublishSwitch();
            Logger.printStackTrace(e);
        }

        // Reached only after an exception; false reports the job as finished, with nothing
        // pending.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.i("LogSchedulerJobService", "Job Stopped (" + jobParameters.getTag() + ")");
        DBHelper.getInstance().resetLogPublishSwitch();
        // false: a job stopped by the system is not retried.
        return false;
    }
}
