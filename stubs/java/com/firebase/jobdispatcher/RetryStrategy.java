/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

/**
 * How a job that asks to be rescheduled is retried.
 */
public final class RetryStrategy {

    static final int RETRY_POLICY_EXPONENTIAL = 1;

    /** Exponential backoff starting at 30 seconds. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30);

    private final int policy;
    private final int initialBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }

    int getPolicy() {
        return policy;
    }

    int getInitialBackoffSeconds() {
        return initialBackoffSeconds;
    }
}
