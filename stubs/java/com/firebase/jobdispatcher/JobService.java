/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Service that runs scheduled jobs. It is an {@link android.app.job.JobService}, so Android's
 * JobScheduler starts it when a job scheduled by {@link GooglePlayDriver} is due, and it hands
 * the job on to {@link #onStartJob(JobParameters)}.
 */
public abstract class JobService extends android.app.job.JobService {

    /**
     * Called on the main thread when a job is due.
     *
     * @param job the job
     * @return true if work goes on after returning (then call {@link #jobFinished}), false if
     * the job is done
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Called when the system stops a running job, e.g. because a constraint no longer holds.
     *
     * @param job the job
     * @return true to have it retried
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new SystemJobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new SystemJobParameters(params));
    }

    /**
     * Tells the system that a job that returned true from {@link #onStartJob(JobParameters)}
     * is done.
     *
     * @param job             the job, as given to onStartJob
     * @param needsReschedule true to retry it according to its {@link RetryStrategy}
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(((SystemJobParameters) job).params, needsReschedule);
    }

    /**
     * The system's job parameters seen as this library's.
     */
    private static final class SystemJobParameters implements JobParameters {
        final android.app.job.JobParameters params;

        SystemJobParameters(android.app.job.JobParameters params) {
            this.params = params;
        }

        @Override
        public Bundle getExtras() {
            PersistableBundle extras = params.getExtras();
            Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
            bundle.remove(GooglePlayDriver.EXTRA_TAG);
            return bundle;
        }

        @Override
        public String getTag() {
            PersistableBundle extras = params.getExtras();
            return extras == null ? null : extras.getString(GooglePlayDriver.EXTRA_TAG);
        }
    }
}
