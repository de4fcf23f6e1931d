/*
 * Holds nine integer scan parameters and moves them between Android components as a Parcelable.
 * The fields are protected and have no setters, so only subclasses or same-package code can set
 * them. The no-arg constructor leaves every field at zero.
 */
package com.ralvevan.beaconplusbasesdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanSettings implements Parcelable {

    protected int minIn;
    protected int minOut;
    protected int minFound;
    protected int minLost;
    protected int thresholdSignal;
    protected int signalShort;
    protected int signalMedium;
    protected int signalFar;
    protected int minSwitchTime;

    public ScanSettings () {

    }

    /**
     * Reads the nine ints in exactly the order writeToParcel writes them. A Parcel carries no
     * field names, so changing the order or adding a field on one side only shifts every later
     * value.
     */
    protected ScanSettings(Parcel in) {
        minIn = in.readInt();
        minOut = in.readInt();
        minFound = in.readInt();
        minLost = in.readInt();
        thresholdSignal = in.readInt();
        signalShort = in.readInt();
        signalMedium = in.readInt();
        signalFar = in.readInt();
        minSwitchTime = in.readInt();
    }

    /**
     * Lets Android rebuild instances from a Parcel. newArray only allocates the array, so every
     * slot is null.
     */
    public static final Creator<ScanSettings> CREATOR = new Creator<ScanSettings>() {
        @Override
        public ScanSettings createFromParcel(Parcel in) {
            return new ScanSettings(in);
        }

        @Override
        public ScanSettings[] newArray(int size) {
            return new ScanSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minIn);
        dest.writeInt(minOut);
        dest.writeInt(minFound);
        dest.writeInt(minLost);
        dest.writeInt(thresholdSignal);
        dest.writeInt(signalShort);
        dest.writeInt(signalMedium);
        dest.writeInt(signalFar);
        dest.writeInt(minSwitchTime);
    }

    /**
     * Puts each field on its own line, so the text begins with a newline.
     */
    public String toString () {
        return
                "\nminIn : " + minIn +
                "\nminOut : " + minOut +
                "\nminFound : " + minFound +
                "\nminLost : " + minLost +
                "\nthresholdSignal : " + thresholdSignal +
                "\nsignalShort : " + signalShort +
                "\nsignalMedium : " + signalMedium +
                "\nsignalFar : " + signalFar +
                "\nminSwitchTime : " + minSwitchTime
        ;
    }
}
