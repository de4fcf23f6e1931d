/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

/**
 * How long a scheduled job is kept.
 */
public final class Lifetime {

    /** The job is dropped when the device reboots (the default). */
    public static final int UNTIL_NEXT_BOOT = 1;

    /** The job survives reboots (needs the RECEIVE_BOOT_COMPLETED permission). */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
