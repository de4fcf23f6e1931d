package com.ralvevan.beaconplusbasesdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvevan.beaconplusbasesdk.configuration.Range;

/**
 * Holds the details of a scanned device.
 *
 * @see com.ralvevan.beaconplusbasesdk.scanning.ScanNotifier
 */
public class BPDevice implements Parcelable {

    /**
     * Hex value of the beacon id. Can use this as an unique identifier of the Beacon
     */
    private final String idString;
    /**
     * The id of the deployment that this beacon belongs to
     */
    private final long deploymentId;
    /**
     * The id of the spot, that this beacon belongs to, at the time of data fetch
     */
    private final String spotId;
    /**
     * The name of the spot, that this beacon belongs to, at the time of data fetch.
     * Maybe an empty string
     */
    private final String spotName;
    /**
     * The range at which the beacon is at, right now
     */
    private final Range range;
    /**
     * The rssi of the beacon.
     */
    private final long rssi;
    /**
     * The battery value of the beacon.
     */
    private final long battery;

    /**
     * Constructor of instantiating all the details.
     *
     * @param idString     String hexadecimal id of the discovered beacon
     * @param deploymentId Represents deployment of the scanned device
     * @param spotId       Represents spot of the scanned device, where it could be its initially deployed spot.
     * @param spotName     Representing name of the spot device was scanned from initially.
     * @param range        {@link Range} of the device from it where it scanned.
     * @param rssi         RSSI of the device from it where it scanned.
     * @param battery      Battery of the device.
     */
    public BPDevice(String idString, long deploymentId, String spotId, String spotName, Range range, long rssi, long battery) {
        // Every field is final and has only a getter, so a device's details cannot change after
        // construction.
        this.idString = idString;
        this.deploymentId = deploymentId;
        this.spotId = spotId;
        this.spotName = spotName;
        this.range = range;
        this.rssi = rssi;
        this.battery = battery;
    }

    /**
     * Hex value of the beacon id. Can use this as an unique identifier of the Beacon
     */
    public String getId() {
        return idString;
    }

    /**
     * The id of the deployment that this beacon belongs to
     */
    public long getDeploymentId() {
        return deploymentId;
    }

    /**
     * The id of the spot, that this beacon belongs to, at the time of data fetch
     */
    public String getSpotId() {
        return spotId;
    }

    /**
     * The name of the spot, that this beacon belongs to, at the time of data fetch.
     * Maybe an empty string
     */
    public String getSpotName() {
        return spotName;
    }

    /**
     * The range at which the beacon is at, right now
     */
    public Range getRange() {
        return range;
    }

    /**
     * The rssi of the beacon.
     */
    public long getRssi() {
        return rssi;
    }

    /**
     * The battery value of the beacon.
     */
    public long getBattery() {
        return battery;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idString);
        dest.writeLong(this.deploymentId);
        dest.writeString(this.spotId);
        dest.writeString(this.spotName);
        // Range travels as its ordinal, with -1 standing for null. The reading constructor maps -1
        // back to null, so both sides must see the same Range constant order.
        dest.writeInt(this.range == null ? -1 : this.range.ordinal());
        dest.writeLong(this.rssi);
        dest.writeLong(this.battery);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side shifts every later read.
     */
    protected BPDevice(Parcel in) {
        this.idString = in.readString();
        this.deploymentId = in.readLong();
        this.spotId = in.readString();
        this.spotName = in.readString();
        int tmpRange = in.readInt();
        // Any value other than -1 that lies outside Range.values() throws
        // ArrayIndexOutOfBoundsException here.
        this.range = tmpRange == -1 ? null : Range.values()[tmpRange];
        this.rssi = in.readLong();
        this.battery = in.readLong();
    }

    @Override
    public String toString() {
        // Prints one field per line. Range, id and spot values print "null" when absent.
        final StringBuilder stringBuilder = new StringBuilder("id : ").append(idString).append("\n")
                .append("deploymentId : ").append(deploymentId).append("\n")
                .append("spotId : ").append(spotId).append("\n")
                .append("spotName : ").append(spotName).append("\n")
                .append("range : ").append(range).append("\n")
                .append("rssi : ").append(rssi).append("\n")
                .append("battery : ").append(battery);
        return stringBuilder.toString();
    }

    /**
     * Parcelable requires this field. Android looks it up by name to rebuild instances, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<BPDevice> CREATOR = new Creator<BPDevice>() {
        @Override
        public BPDevice createFromParcel(Parcel source) {
            return new BPDevice(source);
        }

        @Override
        public BPDevice[] newArray(int size) {
            return new BPDevice[size];
        }
    };
}
