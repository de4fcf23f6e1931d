/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

/**
 * Something that hands jobs to the system scheduler and takes them back.
 */
public interface Driver {

    /**
     * Schedules the job, replacing any job with the same tag.
     *
     * @param job the job to schedule
     * @return true if the system accepted it
     */
    boolean schedule(Job job);

    /**
     * Cancels the job with this tag, whether waiting or running.
     *
     * @param tag the job's tag
     */
    void cancel(String tag);
}
