/*
 * Scan duty-cycle levels, each with an on window, an off window and a down duration, all in
 * milliseconds. downgrade steps from AGGRESSIVE toward IDLE, and reset returns to AGGRESSIVE. For
 * example, AGGRESSIVE has 300000 ms on, 10000 ms off and a 480000 ms down duration.
 */
package com.ralvevan.beaconplusbasesdk.scanning;

enum ScanMode {

    AGGRESSIVE(5 * 60 * 1000, 10 * 1000, 8 * 60 * 1000),
    MODERATE(30 * 1000, 30 * 1000, 20 * 60 * 1000),
    LAZY(30 * 1000, 60 * 1000, 30 * 60 * 1000),
    SLEEPY(30 * 1000, 4 * 60 * 1000, 45 * 60 * 1000),
    IDLE(30 * 1000, 4 * 60 * 1000, 60 * 60 * 1000);

    final long mScanModeDownDuration;
    final long mScanOnWindow;
    final long mScanOffWindow;

    /**
     * The argument order is on window, off window, down duration, which differs from the order the
     * fields are declared in.
     */
    ScanMode(long scanOnWindow, long scanOffWindow, long scanModeDownDuration) {
        mScanOnWindow = scanOnWindow;
        mScanOffWindow = scanOffWindow;
        mScanModeDownDuration = scanModeDownDuration;
    }

    ScanMode downgrade() {

        switch (this) {
            case AGGRESSIVE:
                return MODERATE;
            case MODERATE:
                return LAZY;
            case LAZY:
                return SLEEPY;
            case SLEEPY:
                return IDLE;
            // IDLE downgrades to itself, so repeated downgrades stop at IDLE.
            case IDLE:
                return IDLE;
            default:
                return this;
        }
    }

    ScanMode reset() {
        return AGGRESSIVE;
    }
}
