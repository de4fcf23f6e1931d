/*
 * Maps each kind of log record to the numeric code string that starts its comma-separated log
 * message.
 */
package com.ralvevan.beaconplusbasesdk.logging;

public enum LogType {
    LOG_META_DATA("3000"),
    DEVICE_FOUND_LOG("3001"),
    SPOT_ENTRY_LOG("3002"),
    SPOT_EXIT_LOG("3003"),
    CLIENT_INSTALL_LOG("3004");

    private final String mLogCode;

    LogType(String logCode) {
        mLogCode = logCode;
    }

    public String getLogCode() {
        return mLogCode;
    }
}
