package com.ralvevan.beaconplusbasesdk.configuration;

/**
 * Range categories derived from configured cut off values.
 *
 */
public enum Range {

    SHORT,

    MID,

    FAR;

    /**
     * Returns the Range enum for the power passed in. If power is higher
     * than the short cut off {@link Range#SHORT} will be returned, if it is
     * higher than the mid cut off {@link Range#MID} will be returned,
     * otherwise {@link Range#FAR} will be returned.
     *
     * @param powers for cutoff
     * @param lowerLimit not used in the comparison
     * @param midUpperLimit cut off above which {@link #MID} is picked
     * @param shortLowerLimit cut off above which {@link #SHORT} is picked
     * @return Range for the given powers
     */
    static Range convertToRange(long powers, int lowerLimit,
                                             int midUpperLimit,
                                             int shortLowerLimit) {

        // Comparisons are strict. Example with shortLowerLimit -60 and midUpperLimit -80: -55
        // gives SHORT, -60 gives MID, -80 gives FAR.
        if (powers > shortLowerLimit) {
            return SHORT;
        } else if (powers > midUpperLimit) {
            return MID;
        }

        return FAR;
    }
}
