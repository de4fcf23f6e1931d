/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * A description of work to run in a {@link JobService}: which service, when, how often and under
 * which conditions. Built with {@link FirebaseJobDispatcher#newJobBuilder()}.
 */
public final class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final boolean recurring;
    private final int lifetime;
    private final JobTrigger trigger;
    private final boolean replaceCurrent;
    private final RetryStrategy retryStrategy;
    private final int[] constraints;
    private final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints;
        extras = builder.extras;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }

    boolean isRecurring() {
        return recurring;
    }

    int getLifetime() {
        return lifetime;
    }

    JobTrigger getTrigger() {
        return trigger;
    }

    boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    int[] getConstraints() {
        return constraints;
    }

    Bundle getExtras() {
        return extras;
    }

    /**
     * Collects a job's settings. Service and tag are required; the rest defaults to a one-off job
     * that runs as soon as possible, lasts until the next boot, keeps an existing job with the
     * same tag, retries with exponential backoff and needs nothing.
     */
    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private JobTrigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];
        private Bundle extras;

        Builder() {
        }

        /** @param service the service that runs the job */
        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        /** @param tag the job's unique tag */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** @param recurring whether the job repeats */
        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /** @param lifetime one of the {@link Lifetime} constants */
        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        /** @param trigger when the job runs, from {@link Trigger} */
        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** @param replaceCurrent whether to replace a scheduled job with the same tag */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /** @param retryStrategy how a failed run is retried */
        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /** @param constraints {@link Constraint} values that must hold for the job to run */
        public Builder setConstraints(int... constraints) {
            this.constraints = constraints == null ? new int[0] : constraints.clone();
            return this;
        }

        /** @param extras values handed to the service in {@link JobParameters#getExtras()} */
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * @return the job
         * @throws IllegalArgumentException if service or tag is missing
         */
        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
