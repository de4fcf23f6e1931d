/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase:firebase-crash), which no registry
 * serves here. Only the members the app calls.
 */
package com.google.firebase.crash;

import android.util.Log;

/**
 * Crash-report log: the messages go to the Android log under the tag "FirebaseCrash".
 */
public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    /**
     * Records a message for the crash report.
     *
     * @param message the message
     */
    public static void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
