/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

/**
 * Makes {@link JobTrigger}s.
 */
public final class Trigger {

    private Trigger() {
    }

    /**
     * A window in which the job runs.
     *
     * @param windowStart earliest time, in seconds
     * @param windowEnd   latest time, in seconds
     * @return the trigger
     * @throws IllegalArgumentException if the window is negative or ends before it starts
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Bad execution window " + windowStart + ".." + windowEnd);
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
