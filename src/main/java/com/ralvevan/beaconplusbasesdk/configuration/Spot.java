/*
 * Models a deployment spot and, through nested subclasses, an iBeacon bound to it and the
 * per-beacon detection state used to decide entry, exit and range reports. Spot holds the
 * deployment id, spot id and name. Beacon adds an identifier parsed from a seven-segment
 * dash-separated string: five UUID groups, then major and minor. Detected adds timing, RSSI and
 * report flags. Each level writes its fields to a Parcel after its superclass's fields and reads
 * them back in the same order, so each write sequence and its Parcel constructor must change
 * together. Equality and hashing at every level use only deploymentId and spotId, while
 * equalsBeacon compares UUID bits, major and minor.
 */
package com.ralvevan.beaconplusbasesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.utils.Logger;

import java.util.UUID;

/**
 * Spot build with iBeacon
 * Use as parcelable reference
 */
public class Spot implements Parcelable {


    protected long deploymentId;
    protected String spotId;
    protected String spotName;

    @SuppressWarnings("unused")
    public Spot() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; subclass Parcel constructors
     * call this first, so their own fields follow in the stream.
     */
    protected Spot(Parcel p) {
        deploymentId = p.readLong();
        spotId = p.readString();
        spotName = p.readString();
    }

    public long getDeploymentId() {
        return deploymentId;
    }

    public String getSpotId() {
        return spotId;
    }

    public String getSpotName() {
        return spotName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(deploymentId);
        p.writeString(spotId);
        p.writeString(spotName);
    }

    public static final Creator<Spot> CREATOR = new Creator<Spot>() {
        @Override
        public Spot createFromParcel(Parcel p) {
            return new Spot(p);
        }

        @Override
        public Spot[] newArray(int size) {
            return new Spot[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append("spotId : ").append(spotId).append("\n")
                .append("spotName : ").append(spotName);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Both deploymentId and spotId must match, and the other object's spotId must be non-null,
        // so a Spot with a null spotId equals nothing.
        return (o instanceof Spot)
                && ((Spot) o).deploymentId == deploymentId
                && null != ((Spot) o).spotId && ((Spot) o).spotId.equals(spotId);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when spotId is null, which stays consistent with equals
        // because such objects are never equal to another.
        return null != spotId ? spotId.hashCode() : super.hashCode();
    }

    /**
     * Expected count of dash-separated parts in a beacon id string: five UUID groups plus major
     * and minor.
     */
    public final static int DEVICE_ID_SEGMENTS = 7;

    /**
     * Beacon
     * Use as parcelable reference
     */
    public static class Beacon extends Spot {

        public static final String EXTRA1 = "extra-beacon1";
        public static final String EXTRA2 = "extra-beacon2";
        public static final String EXTRA_LIST = "extra-beacon-list";

        /**
         * Type
         */
        public final static int TYPE = 1001;

        /**
         * Beacon ID as string
         */
        String idString;
        UUID uuid;
        long uuidHighBits;
        long uuidLowBits;
        long major;
        long minor;

        @SuppressWarnings("unused")
        public Beacon() {
        }

        protected Beacon(Parcel p) {
            super(p);
            idString = p.readString();
            // The UUID is stored as a Serializable, and its two long halves are stored separately
            // after it.
            uuid = (UUID) p.readSerializable();
            uuidHighBits = p.readLong();
            uuidLowBits = p.readLong();
            major = p.readLong();
            minor = p.readLong();
        }

        public String getIdString() {
            return idString;
        }

        @Override
        public void writeToParcel(Parcel p, int flags) {
            super.writeToParcel(p, flags);
            p.writeString(idString);
            p.writeSerializable(uuid);
            p.writeLong(uuidHighBits);
            p.writeLong(uuidLowBits);
            p.writeLong(major);
            p.writeLong(minor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Creator of parcelable
         */
        public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
            @Override
            public Beacon createFromParcel(Parcel p) {
                return new Beacon(p);
            }

            @Override
            public Beacon[] newArray(int size) {
                return new Beacon[size];
            }
        };

        /**
         * Generate beacon object
         *
         * @param str as beaconId as string
         * @return beacon itself
         */
        public Beacon generateBeaconObject(String str) {
            // Splitting a string shaped like "8hex-4hex-4hex-4hex-12hex-100-7" on "-" yields seven
            // segments; a null str throws here before any field changes.
            return generateBeaconObject(str, str.split("-"));
        }

        /**
         * Generate beacon object
         *
         * @param str       as beaconId as string
         * @param segements UUID/major/minor segments
         * @return beacon itself
         */
        public Beacon generateBeaconObject(String str, String[] segements) {
            // With a null array or any count other than seven, nothing is assigned and the object
            // comes back unchanged.
            if (null != segements && segements.length == DEVICE_ID_SEGMENTS) {
                StringBuilder uuidStrBuilder = new StringBuilder()
                        .append(segements[0])
                        .append("-")
                        .append(segements[1])
                        .append("-")
                        .append(segements[2])
                        .append("-")
                        .append(segements[3])
                        .append("-")
                        .append(segements[4]);
                idString = str;
                // UUID.fromString throws IllegalArgumentException on a malformed UUID, which is
                // not caught here; by then idString has already been assigned.
                uuid = UUID.fromString(uuidStrBuilder.toString());
                // The two halves are cached so that equalsBeacon can compare plain longs.
                uuidHighBits = uuid.getMostSignificantBits();
                uuidLowBits = uuid.getLeastSignificantBits();
                try {
                    // Non-numeric text and values outside the int range both land in the catch,
                    // and then both major and minor become 0, even if major parsed successfully.
                    major = Integer.parseInt(segements[5]);
                    minor = Integer.parseInt(segements[6]);
                } catch (NumberFormatException ignored) {
                    Logger.printStackTrace(ignored);
                    major = 0;
                    minor = 0;
                }
            }
            return this;
        }

        /**
         * Copies identity fields only, sharing the same UUID reference, which is harmless because
         * UUID is immutable; detection state is left untouched.
         */
        void clone(Beacon beacon) {
            deploymentId = beacon.deploymentId;
            spotId = beacon.spotId;
            spotName = beacon.spotName;
            idString = beacon.idString;
            uuid = beacon.uuid;
            uuidHighBits = beacon.uuidHighBits;
            uuidLowBits = beacon.uuidLowBits;
            major = beacon.major;
            minor = beacon.minor;
        }

        /**
         * Returns this so SpotList.containsBeacon can chain updateIdString after copying the spot
         * fields.
         */
        Beacon buildSpot(long id, String spot, String spotName) {
            this.deploymentId = id;
            this.spotId = spot;
            this.spotName = spotName;
            return this;
        }

        void updateIdString(String idString) {
            this.idString = idString;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder()
                    .append(super.toString()).append("\n")
                    .append("idString").append(" : ").append(idString);
            return sb.toString();
        }

        /**
         * Beacon detected
         */
        public static class Detected extends Beacon {

            /**
             * RSSI value meaning no signal has been recorded yet
             */
            private static final long RSSI_UNINITIALIZED = -127;

            /**
             * Diminish counter, raised by weaken and reset by amplify
             */
            long diminishMeter = 0;

            /**
             * Time the beacon was last found
             */
            long lastFoundTime = 0;

            /**
             * The duration should be represented in total not like timestamp
             */
            long inDuration = 0;
            /**
             * Starts at the sentinel so deliverable can tell that no reading has been stored yet.
             */
            long lastFoundRssi = RSSI_UNINITIALIZED;
            /**
             * A new Detected starts as not entered and already exited, so canReportEntry can pass
             * once enough presence time has accumulated.
             */
            boolean isReportedEntry = false;
            boolean isReportedExit = true;
            long reportEntryTime = 0;
            long batteryLevel = 0;
            /**
             * Time spent in the current range; it is reset whenever update sees the range change.
             */
            long rangeInDuration = 0;
            Range range = Range.FAR;

            public Detected() {
            }

            /**
             * batteryLevel, rangeInDuration and range are not in the parcel, so an unparcelled
             * object has 0, 0 and FAR for them.
             */
            protected Detected(Parcel p) {
                super(p);
                diminishMeter = p.readLong();
                lastFoundTime = p.readLong();
                inDuration = p.readLong();
                lastFoundRssi = p.readLong();
                isReportedEntry = p.readByte() != 0;
                reportEntryTime = p.readLong();
                isReportedExit = p.readByte() != 0;
            }

            public long getLastFoundTime() {
                return lastFoundTime;
            }

            public void setLastFoundTime(long lastFoundTime) {
                this.lastFoundTime = lastFoundTime;
            }

            public long getLastFoundRssi() {
                return lastFoundRssi;
            }

            public long getBatteryLevel() {
                return batteryLevel;
            }

            public void setLastFoundRssi(long lastFoundRssi) {
                this.lastFoundRssi = lastFoundRssi;
            }

            public Range getRange() {
                return range;
            }

            public boolean isReportedEntry() {
                return isReportedEntry;
            }

            public boolean isReportedExit() {
                return isReportedExit;
            }

            public void resetInDuration() {
                this.inDuration = 0;
                this.rangeInDuration = 0;
            }

            /**
             * Copies identity through Beacon.clone(Beacon) and then merges timing. For example,
             * with lastFoundTime 1000 and detected.lastFoundTime 1500, inDuration grows by 500;
             * rangeInDuration also grows by 500 if the range is unchanged, and otherwise it drops
             * to 0 and the new range is stored.
             */
            public void update(Detected detected, int nearRSSI, int nearBoundaryRSSI, int nearMidRSSI) {
                super.clone(detected);

                // Accumulate time in presence
                if (0 != lastFoundTime) {
                    // After construction or markExit lastFoundTime is 0, so the first sighting
                    // adds no gap rather than a whole timestamp.
                    inDuration += detected.lastFoundTime - lastFoundTime;
                }

                // The old time is kept because the range duration below needs the gap after
                // lastFoundTime has been overwritten.
                long previousFoundTime = lastFoundTime;
                lastFoundTime = detected.lastFoundTime;
                lastFoundRssi = detected.lastFoundRssi;

                // Thresholds come from the caller, so the same beacon can be ranged differently
                // per call.
                Range currentRange = Range.convertToRange(detected.lastFoundRssi, nearRSSI, nearBoundaryRSSI, nearMidRSSI);
                if (range != currentRange) {
                    rangeInDuration = 0;
                    range = currentRange;
                } else if (0 != previousFoundTime) {
                    rangeInDuration += detected.lastFoundTime - previousFoundTime;
                }
            }

            /**
             * Restarts only the entry dwell count; range timing is left as it is.
             */
            public void markAsWeakBeacon() {
                inDuration = 0;
            }

            /**
             * Returns the beacon to its idle state; lastFoundTime 0 keeps the absence from
             * counting on the next update, and isReportedEntry is left as it was.
             */
            public void markExit() {
                diminishMeter = 0;
                lastFoundTime = 0;
                inDuration = 0;
                isReportedExit = true;
                rangeInDuration = 0;
                range = Range.FAR;
            }

            /**
             * After this call, canReportEntry and canReportEntryAgain return false until markExit,
             * and canReportExit can pass; entryTime is the base for canReportEntryAgain.
             */
            public void reportedEntry(long entryTime) {
                isReportedEntry = true;
                isReportedExit = false;
                reportEntryTime = entryTime;
            }

            /**
             * Adds the gap since lastFoundTime to both durations but leaves lastFoundTime itself
             * unchanged.
             */
            public void found(long foundTime) {
                inDuration += foundTime - lastFoundTime;
                rangeInDuration += foundTime - lastFoundTime;
            }

            /**
             * With duration 3000, an inDuration of 3500 and isReportedExit true, this returns
             * true.
             */
            public boolean canReportEntry(int duration) {
                return isReportedExit && inDuration >= duration;
            }

            /**
             * The comparison is strict: with reportEntryTime 10000 and interval 60000, timeNow
             * 70000 gives false and 70001 gives true.
             */
            public boolean canReportEntryAgain(long timeNow, long interval) {
                return isReportedExit && timeNow - reportEntryTime > interval;
            }

            /**
             * True only when the given range differs from the stored one and the stored range has
             * lasted at least duration.
             */
            public boolean canReportRangeSwitch(Range range, int duration) {
                return this.range != range && rangeInDuration >= duration;
            }

            /**
             * An exit needs an entry report that has not yet been followed by an exit, plus
             * silence strictly longer than diff.
             */
            public boolean canReportExit(long timeNow, long diff) {
                return !isReportedExit && isReportedEntry && timeNow - lastFoundTime > diff;
            }

            public void amplify() {
                diminishMeter = 0;
            }

            /**
             * The first call after amplify or markExit returns false (meter 1); the second and
             * every later call return true.
             */
            public boolean weaken() {
                return ++diminishMeter > 1;
            }

            @Override
            public boolean equals(Object o) {
                return super.equals(o);
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            /**
             * Compares the physical beacon identity regardless of spot fields, unlike equals; the
             * cached bits default to 0 until generateBeaconObject or clone sets them.
             */
            public boolean equalsBeacon(Detected detected) {
                return detected.uuidHighBits == uuidHighBits
                        && detected.uuidLowBits == uuidLowBits
                        && detected.major == major
                        && detected.minor == minor;
            }

            @Override
            public String toString() {

                StringBuilder sb = new StringBuilder()
                        .append(super.toString()).append("\n")
                        .append("lastFoundTime : ").append(lastFoundTime).append("\n")
                        .append("inDuration  : ").append(inDuration).append("\n")
                        .append("lastFoundRssi  : ").append(lastFoundRssi).append("\n")
                        .append("isReportedEntry  : ").append(isReportedEntry).append("\n")
                        .append("reportEntryTime  : ").append(reportEntryTime);
                return sb.toString();
            }

            /**
             * Full copy including detection state, unlike the Beacon.clone overload that update
             * uses.
             */
            public void clone(Detected detected) {
                super.clone(detected);
                diminishMeter = detected.diminishMeter;
                lastFoundTime = detected.lastFoundTime;
                inDuration = detected.inDuration;
                lastFoundRssi = detected.lastFoundRssi;
                isReportedEntry = detected.isReportedEntry;
                isReportedExit = detected.isReportedExit;
                reportEntryTime = detected.reportEntryTime;
                batteryLevel = detected.batteryLevel;
                rangeInDuration = detected.rangeInDuration;
                range = detected.range;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel p, int flags) {
                // The order must match the Detected Parcel constructor, including reportEntryTime
                // sitting between the two flag bytes.
                super.writeToParcel(p, flags);
                p.writeLong(diminishMeter);
                p.writeLong(lastFoundTime);
                p.writeLong(inDuration);
                p.writeLong(lastFoundRssi);
                p.writeByte((byte) (isReportedEntry ? 1 : 0));
                p.writeLong(reportEntryTime);
                p.writeByte((byte) (isReportedExit ? 1 : 0));
            }

            /**
             * Creator of parcelable
             */
            public static final Creator<Detected> CREATOR = new Creator<Detected>() {
                @Override
                public Detected createFromParcel(Parcel p) {
                    return new Detected(p);
                }

                @Override
                public Detected[] newArray(int size) {
                    return new Detected[size];
                }
            };

            public BPDevice deliverable() {
                BPDevice delivered;
                // With no stored RSSI, a null range and an RSSI of 0 are passed instead of the
                // -127 sentinel and the default FAR range.
                if (RSSI_UNINITIALIZED == lastFoundRssi) {
                    delivered = new BPDevice(idString, deploymentId, spotId, spotName, null, 0, batteryLevel);
                } else {
                    delivered = new BPDevice(idString, deploymentId, spotId, spotName, range, lastFoundRssi, batteryLevel);
                }
                return delivered;
            }
        }
    }
}
