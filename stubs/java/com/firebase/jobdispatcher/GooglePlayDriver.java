/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Driver that schedules jobs through Android's own {@link JobScheduler} (instead of Google Play
 * services). A job's {@link JobService} is started by the system when the job is due; the
 * service must be declared in the manifest with
 * {@code android:permission="android.permission.BIND_JOB_SERVICE"}.
 * <p>
 * A recurring job becomes a periodic job whose period is the end of its execution window and
 * whose flex is the window's length (the system raises both to its minimums); a one-off job runs
 * between the window's start and end. The job id is the tag's hash code.
 */
public class GooglePlayDriver implements Driver {

    /** Extras key that carries the job's tag to the service. */
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final Context context;

    /**
     * @param context any context of the app
     */
    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = jobIdForTag(job.getTag());
        if (!job.shouldReplaceCurrent()) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == jobId) {
                    return true;
                }
            }
        }

        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, job.getService()));
        JobTrigger trigger = job.getTrigger();
        long startMillis = trigger.getWindowStart() * 1000L;
        long endMillis = trigger.getWindowEnd() * 1000L;
        if (job.isRecurring()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(endMillis, endMillis - startMillis);
            } else {
                builder.setPeriodic(endMillis);
            }
        } else {
            builder.setMinimumLatency(startMillis);
            builder.setOverrideDeadline(endMillis);
        }

        for (int constraint : job.getConstraints()) {
            if (constraint == Constraint.ON_ANY_NETWORK) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }

        RetryStrategy retry = job.getRetryStrategy();
        builder.setBackoffCriteria(retry.getInitialBackoffSeconds() * 1000L,
                retry.getPolicy() == RetryStrategy.RETRY_POLICY_EXPONENTIAL
                        ? JobInfo.BACKOFF_POLICY_EXPONENTIAL : JobInfo.BACKOFF_POLICY_LINEAR);

        // Surviving a reboot needs RECEIVE_BOOT_COMPLETED; without it the system refuses a
        // persisted job, so the job then lasts until the next boot.
        if (job.getLifetime() == Lifetime.FOREVER
                && context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                == PackageManager.PERMISSION_GRANTED) {
            builder.setPersisted(true);
        }

        PersistableBundle extras = toPersistableBundle(job.getExtras());
        extras.putString(EXTRA_TAG, job.getTag());
        builder.setExtras(extras);

        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS;
    }

    @Override
    public void cancel(String tag) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(jobIdForTag(tag));
    }

    static int jobIdForTag(String tag) {
        return tag.hashCode();
    }

    /**
     * Copies the extras the system can keep: strings, numbers and their arrays (and booleans
     * from API 22).
     *
     * @throws IllegalArgumentException for any other value
     */
    private static PersistableBundle toPersistableBundle(Bundle extras) {
        PersistableBundle out = new PersistableBundle();
        if (extras == null) {
            return out;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value == null || value instanceof String) {
                out.putString(key, (String) value);
            } else if (value instanceof Long) {
                out.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                out.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                out.putDouble(key, (Double) value);
            } else if (value instanceof long[]) {
                out.putLongArray(key, (long[]) value);
            } else if (value instanceof int[]) {
                out.putIntArray(key, (int[]) value);
            } else if (value instanceof double[]) {
                out.putDoubleArray(key, (double[]) value);
            } else if (value instanceof String[]) {
                out.putStringArray(key, (String[]) value);
            } else if (value instanceof Boolean && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                out.putBoolean(key, (Boolean) value);
            } else {
                throw new IllegalArgumentException("Job extra '" + key + "' cannot be kept: " + value.getClass());
            }
        }
        return out;
    }
}
