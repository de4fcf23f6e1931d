/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

/**
 * Schedules and cancels {@link Job}s through a {@link Driver}.
 */
public class FirebaseJobDispatcher {

    private final Driver driver;

    /**
     * @param driver the driver that talks to the system scheduler
     */
    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    /**
     * @return a new builder for a job to hand to {@link #mustSchedule(Job)}
     */
    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job.
     *
     * @param job the job
     * @throws IllegalStateException if the system scheduler refuses it
     */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) {
            throw new IllegalStateException("Failed to schedule job " + job.getTag());
        }
    }

    /**
     * Cancels the job with this tag, if any.
     *
     * @param tag the job's tag
     */
    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
