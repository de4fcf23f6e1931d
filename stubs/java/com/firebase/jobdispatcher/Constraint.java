/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

/**
 * Conditions that must hold before a job runs.
 */
public final class Constraint {

    /** Run only while some network is connected. */
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
