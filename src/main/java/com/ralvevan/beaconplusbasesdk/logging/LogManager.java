/*
 * Collects log records from scan events and saves them to SQLite in the background. It also
 * schedules the recurring jobs that upload those logs, one per deployment. Scan callbacks wrap the
 * device in a log record and pass it to putLog. putLog appends the record to a shared pending list
 * and starts a LogWriteToDBTask. That task inserts every pending record in one transaction and
 * empties the list. The job dispatcher is created together with the singleton from the SDK's
 * stored context, so that context must be set before the first getInstance call.
 */
package com.ralvevan.beaconplusbasesdk.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.BeaconPlusManager;
import com.ralvevan.beaconplusbasesdk.scanning.ScanNotifier;
import com.ralvevan.beaconplusbasesdk.utils.DBHelper;
import com.ralvevan.beaconplusbasesdk.utils.Logger;

import java.util.ArrayList;

public class LogManager implements ScanNotifier {

    private static volatile LogManager mInstance;
    /**
     * With a buffer size of 0, the list always holds more than 0 entries after an add. Each putLog
     * therefore starts a write task.
     */
    private final static int LOG_BUFFER_SIZE = 0;
    private final ArrayList<Log> mPendingLogList = new ArrayList<>();
    private FirebaseJobDispatcher firebaseJobDispatcher;

    public static LogManager getInstance() {
        buildSingletonManagerInstance();
        return mInstance;
    }

    private static void buildSingletonManagerInstance() {
        if (mInstance == null) {
            synchronized (LogManager.class) {
                if (mInstance == null) {
                    LogManager instance = new LogManager();
                    // The dispatcher is built once, with the SDK's stored context, inside the
                    // lock, and the instance is published only after it.
                    Context context = BeaconPlusManager.getInstance(null).mSdkContext;
                    instance.firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                    mInstance = instance;
                }
            }
        }
    }

    /**
     * Several tasks may run back to back. Each one writes whatever is pending when it takes the
     * lock, so a later task can find the list already empty and insert nothing.
     */
    public void putLog(Log log) {
        synchronized (mPendingLogList) {
            mPendingLogList.add(log);
        }
        if (mPendingLogList.size() > LOG_BUFFER_SIZE) {
            new LogWriteToDBTask().execute();
        }
    }

    /**
     * Schedule Log Upload job
     */
    public void scheduleLogUploadJob(long bpDeploymentId, int interval) {
        // Returns without scheduling when no dispatcher is set, as on an instance not created
        // through getInstance.
        if (firebaseJobDispatcher == null) return;
        String tag = LogSchedulerJobService.getJobTagForDeployment(bpDeploymentId);
        Logger.i("LogManager", "Cancelling job schedule " + tag);
        // Cancelling and then scheduling with the same per-deployment tag leaves at most one job
        // for each deployment.
        firebaseJobDispatcher.cancel(tag);
        Bundle bundle = new Bundle();
        bundle.putLong("extra-bp-deployment-id", bpDeploymentId);
        // The trigger window is in seconds and spans interval to interval plus 10. For example,
        // 3600 gives a run between 3600 and 3610 seconds, repeated. The deployment ID goes into
        // the extras under "extra-bp-deployment-id".
        Job job = firebaseJobDispatcher.newJobBuilder()
                .setService(LogSchedulerJobService.class) // the JobService that will be called
                .setTag(tag)                             // uniquely identifies the job
                .setRecurring(true)                     // repeat
                .setLifetime(Lifetime.FOREVER)         // Allow Job to be executed even after application or device restart
                .setTrigger(Trigger.executionWindow(interval, interval + 10))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(bundle)
                .build();
        Logger.i("LogManager", "Scheduling job " + tag + " in time window " + interval);
        // Unlike schedule, mustSchedule throws if the driver reports that scheduling failed.
        firebaseJobDispatcher.mustSchedule(job);
    }

    /**
     * Cancel Log Upload job
     */
    public void cancelLogUploadJob(long bpDeploymentId) {
        if (firebaseJobDispatcher == null) return;
        String tag = LogSchedulerJobService.getJobTagForDeployment(bpDeploymentId);
        Logger.i("LogManager", "Cancelling job schedule " + tag);
        firebaseJobDispatcher.cancel(tag);
    }

    /**
     * Entry, exit and found events are logged, and the other scan callbacks are ignored.
     */
    @Override
    public void onSpotEntry(BPDevice bpDevice) {
        putLog(new LogSpotEntry(bpDevice));
    }

    @Override
    public void onSpotExit(BPDevice bpDevice) {
        putLog(new LogSpotExit(bpDevice));
    }

    @Override
    public void onFoundBeacon(BPDevice bpDevice) {
        putLog(new LogFoundBeacon(bpDevice));
    }

    @Override
    public void onScanResult(ArrayList<BPDevice> bpDevices) {
        // No implementation required
    }

    @Override
    public void onStartScanning(long bpDeploymentId) {
        // No implementation required
    }

    @Override
    public void onStopScanning(long bpDeploymentId) {
        // No implementation required
    }

    @Override
    public void onScanFailure(BeaconPlusError error, long bpDeploymentId) {
        // No implementation required
    }

    /**
     * Runs off the main thread. The pending list stays locked while the rows are inserted, so
     * putLog calls block until the batch is committed.
     */
    private class LogWriteToDBTask extends AsyncTask<Integer, Object, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            SQLiteDatabase database = DBHelper.getInstance().getWritableDatabase();
            database.beginTransaction();
            int temp_LOG_BUFFER_SIZE;
            ContentValues values = new ContentValues();
            synchronized (mPendingLogList) {
                for (Log log : mPendingLogList) {
                    values.clear();
                    // Only the message and the deployment ID are written, so the logType column
                    // takes whatever default the table has.
                    values.put(Log.TableSchema.LogMessage.getColumnName(), log.getLogMessage());
                    values.put(Log.TableSchema.DeploymentId.getColumnName(), log.getDeploymentId());
                    database.insert(Log.TableSchema.getTableName(), "NULL", values);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                // The count is read before the list is cleared and returned to onPostExecute,
                // which logs it on the main thread.
                temp_LOG_BUFFER_SIZE = mPendingLogList.size();
                mPendingLogList.clear();
            }
            return temp_LOG_BUFFER_SIZE;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Logger.i("LogWriteToDBTask", "Inserted " + integer + " entries.");
        }
    }

}
