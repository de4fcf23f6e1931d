/*
 * Every method has an empty body, so logging calls from DBHelper and Preferences produce no
 * output. The private constructor prevents instantiation.
 */
package com.ralvevan.beaconplusbasesdk.utils;

public class Logger {
    private Logger () {

    }

    public static void v (String tag, String message) {
    }

    public static void d (String tag, String message) {
    }

    public static void i (String tag, String message) {
    }

    public static void w (String tag, String message) {
    }

    public static void e (String tag, String message) {
    }

    public static void printStackTrace (Exception exception) {
    }
}
