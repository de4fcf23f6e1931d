/*
 * Holds detected beacons that can be parcelled together with a Pager, which is written before the
 * list and read back first. Lookups match entries with equalsBeacon (UUID, major, minor) rather
 * than equals, which compares spot ids. containsBeacon also copies the matched entry's spot fields
 * and id string onto the probe.
 */
package com.ralvevan.beaconplusbasesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * List of spot
 */
public class SpotList extends ArrayList<Spot.Beacon.Detected> implements Parcelable {

    /**
     * transient affects only Java serialization; parcelling writes this field explicitly.
     */
    transient Pager mPager = new Pager();

    public SpotList() {
    }

    private SpotList(Parcel in) {
        mPager = in.readParcelable(Pager.class.getClassLoader());
        in.readTypedList(this, Spot.Beacon.Detected.CREATOR);
    }

    public boolean containsBeacon(Spot.Beacon.Detected beacon) {
        // Walks a snapshot array, and the first matching entry wins.
        for (Object element : super.toArray()) {
            Spot.Beacon.Detected bc = (Spot.Beacon.Detected) element;
            if (beacon.equalsBeacon(bc)) {
                // Update the spot/idString identification
                beacon.buildSpot(bc.deploymentId, bc.spotId, bc.spotName)
                        .updateIdString(bc.idString);
                return true;
            }
        }
        return false;
    }

    public boolean removeBeacon(Spot.Beacon.Detected beacon) {
        Object[] list = super.toArray();
        for (int i = 0; i < list.length; i++) {
            if (beacon.equalsBeacon((Spot.Beacon.Detected) list[i])) {
                // Removes by index, so only the first matching entry goes.
                super.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPager, 0);
        dest.writeTypedList(this);
    }


    @SuppressWarnings("unused")
    public static final Creator<SpotList> CREATOR = new Creator<SpotList>() {
        @Override
        public SpotList createFromParcel(Parcel in) {
            return new SpotList(in);
        }

        @Override
        public SpotList[] newArray(int size) {
            return new SpotList[size];
        }
    };
}
