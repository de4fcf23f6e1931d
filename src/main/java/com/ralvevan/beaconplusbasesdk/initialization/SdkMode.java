/*
 * Selects whether the SDK runs with or without a server.
 */
package com.ralvevan.beaconplusbasesdk.initialization;

public enum SdkMode {
    WITH_SERVER,
    WITHOUT_SERVER
}
