package com.ralvevan.beaconplusbasesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvevan.beaconplusbasesdk.BPDevice;
import com.ralvevan.beaconplusbasesdk.BeaconPlusError;
import com.ralvevan.beaconplusbasesdk.scanning.ScanSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Scan and sync settings of a deployment, together with its list of spots.
 */

public class BPConfiguration extends ScanSettings implements Parcelable {

    /**
     * Lower bounds in milliseconds. setMinimum replaces a smaller value with the matching default,
     * not with the bound itself.
     */
    private static final int MINIMUM_MIN_IN = 1000; //In Millis
    private static final int MINIMUM_MIN_OUT = 1000; //In Millis
    private static final int MINIMUM_MIN_FOUND = 1000; //In Millis
    private static final int MINIMUM_MIN_LOST = 1000; //In Millis

    /**
     * Signal values are accepted only from -127 to 0 inclusive. Outside that range, setMinimum
     * substitutes the default for that tier.
     */
    private static final int MINIMUM_SIGNAL = 0;
    private static final int MAXIMUM_SIGNAL = -127;

    private static final int MINIMUM_SYNC_INTERVAL = 1000;
    private static final int MINIMUM_LOG_SYNC_INTERVAL = 1000;

    /**
     * These defaults apply both when the JSON key is absent and when the value falls under its
     * minimum.
     */
    private static final int DEFAULT_MIN_IN = 5000; //In Millis
    private static final int DEFAULT_MIN_OUT = 30000; //In Millis
    private static final int DEFAULT_MIN_FOUND = 60000; //In Millis
    private static final int DEFAULT_MIN_LOST = 120000; //In Millis

    private static final int DEFAULT_SIGNAL_SHORT = -45;
    private static final int DEFAULT_SIGNAL_MEDIUM = -70;
    private static final int DEFAULT_SIGNAL_FAR = -90;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static final int DEFAULT_SYNC_INTERVAL = 30 * 60 * 1000; //In Millis
    private static final int DEFAULT_LOG_SYNC_INTERVAL = 30 * 60 * 1000; //In Millis


    protected String logServerURL;
    protected long expiryDate;
    protected long syncInterval;
    protected long logSyncInterval;
    protected String uploadToken;

    protected SpotList bpDeviceList = new SpotList();

    /**
     * JSON field names used when parsing the server response and when writing the stored copy.
     * Renaming one breaks reading back configurations saved under the old name.
     */
    static class KEYS {
        static final String CONFIGURATION = "configuration";
        static final String DEVICES = "devices";
        static final String SPOT_ID = "spotId";
        static final String SPOT_NAME = "spotName";
        static final String DEVICE_ID = "deviceId";
        static final String LOG_FLAGS = "logFlags";
        // for serializing BPConfiguration to JSON
        static final String CONFIGS = "configs";
        static final String SYNC_INTERVAL = "syncInterval";
        static final String LOG_SYNC_INTERVAL = "logSyncInterval";
        static final String LOG_SERVER_URL = "logServerURL";
        static final String EXPIRY_DATE = "expiryDate";
        static final String MIN_IN = "minIn";
        static final String MIN_OUT = "minOut";
        static final String MIN_FOUND = "minFound";
        static final String MIN_LOST = "minLost";
        static final String THRESHOLD_SIGNAL = "thresholdSignal";
        static final String UPLOAD_TOKEN = "uploadToken";
        static final String SIGNAL_SHORT = "signalShort";
        static final String SIGNAL_MEDIUM = "signalMedium";
        static final String SIGNAL_FAR = "signalFar";

        private KEYS() {
        }
    }

    public BPConfiguration() {
    }

    /**
     * This constructor is used to build a bpConfiguration from parcel.
     *
     * @param in parcel
     */
    protected BPConfiguration(Parcel in) {
        // The order of reads must match writeToParcel exactly: superclass fields first, then these
        // four, then the spot list.
        super(in);
        this.logServerURL = in.readString();
        this.expiryDate = in.readLong();
        this.syncInterval = in.readLong();
        this.logSyncInterval = in.readLong();
        this.bpDeviceList = in.readParcelable(SpotList.class.getClassLoader());
    }

    /**
     * This method is used to get log server url
     *
     * @return log server url.
     */
    public String getLogServerURL() {
        return logServerURL;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    /**
     * This method is used to get the expiry date.
     *
     * @return expiry date.
     */
    public long getExpiryDate() {
        return expiryDate;
    }

    /**
     * This method is used to get min in.
     *
     * @return min in, in Millis.
     */
    public int getMinIn() {
        return minIn;
    }


    /**
     * This method is used to get min out.
     *
     * @return min out, in Millis.
     */
    public int getMinOut() {
        return minOut;
    }

    /**
     * This method is used to get min found
     *
     * @return min found, in Millis.
     */
    public int getMinFound() {
        return minFound;
    }

    /**
     * This method is used to get min lost
     *
     * @return min lost, in Millis.
     */
    public int getMinLost() {
        return minLost;
    }

    /**
     * This method is used to get the threshold signal.
     *
     * @return threshold signal.
     */
    public int getThresholdSignal() {
        return thresholdSignal;
    }


    /**
     * This method is used to get time intervals between server syncing
     *
     * @return sync interval in Millis.
     */
    public long getSyncInterval() {
        return syncInterval;
    }


    /**
     * This method is used to get time intervals between server syncing for logs.
     *
     * @return log sync interval in Millis.
     */
    public long getLogSyncInterval() {
        return logSyncInterval;
    }

    /**
     * This method is used to get signal short.
     *
     * @return signal short.
     */
    public int getSignalShort() {
        return signalShort;
    }

    /**
     * This method is used to get signal medium.
     *
     * @return signal medium.
     */
    public int getSignalMedium() {
        return signalMedium;
    }

    /**
     * This method is used to get signal far.
     *
     * @return signal far.
     */
    public int getSignalFar() {
        return signalFar;
    }


    public SpotList getSpotListInternal() {
        return bpDeviceList;
    }

    /**
     * Builds a new list on every call, so adding or removing entries in the result does not change
     * bpDeviceList.
     */
    public List<BPDevice> getDevices() {
        List<BPDevice> beaconPlusDevices = new ArrayList<>();
        for (Spot.Beacon.Detected bpDevice : bpDeviceList) {
            beaconPlusDevices.add(bpDevice.deliverable());
        }
        return beaconPlusDevices;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method is used to write the BPConfiguration properties into a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is ScanSettings fields first, then the fields below in this order. Change
        // it together with the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.logServerURL);
        dest.writeLong(this.expiryDate);
        dest.writeLong(this.syncInterval);
        dest.writeLong(this.logSyncInterval);
        dest.writeParcelable(this.bpDeviceList, 0);
    }

    public static final Parcelable.Creator<BPConfiguration> CREATOR = new Parcelable.Creator<BPConfiguration>() {
        @Override
        public BPConfiguration createFromParcel(Parcel source) {
            return new BPConfiguration(source);
        }

        @Override
        public BPConfiguration[] newArray(int size) {
            return new BPConfiguration[size];
        }
    };

    /**
     * Copies only the scan and sync settings. The spot list is left as it is, and a null argument
     * leaves this object unchanged.
     */
    void cloneFrom(BPConfiguration bpConfiguration) {
        if (bpConfiguration == null) {
            return;
        }
        this.logServerURL = bpConfiguration.logServerURL;
        this.expiryDate = bpConfiguration.expiryDate;
        this.minIn = bpConfiguration.minIn;
        this.minOut = bpConfiguration.minOut;
        this.minFound = bpConfiguration.minFound;
        this.minLost = bpConfiguration.minLost;
        this.thresholdSignal = bpConfiguration.thresholdSignal;
        this.syncInterval = bpConfiguration.syncInterval;
        this.logSyncInterval = bpConfiguration.logSyncInterval;
        this.signalShort = bpConfiguration.signalShort;
        this.signalMedium = bpConfiguration.signalMedium;
        this.signalFar = bpConfiguration.signalFar;
    }

    /**
     * The server sends durations in seconds, so they are multiplied by 1000 here; for example,
     * minIn 5 becomes 5000 ms. Missing keys read as 0, so setDefaults must run before setMinimum.
     */
    void buildScanSettings(JSONObject jsonObject) throws BeaconPlusError {
        logServerURL = jsonObject.optString(KEYS.LOG_SERVER_URL);
        expiryDate = jsonObject.optLong(KEYS.EXPIRY_DATE);
        syncInterval = jsonObject.optLong(KEYS.SYNC_INTERVAL) * 1000;
        logSyncInterval = jsonObject.optLong(KEYS.LOG_SYNC_INTERVAL) * 1000;
        // Values above 2147483 seconds overflow int when multiplied and wrap around.
        minIn = jsonObject.optInt(KEYS.MIN_IN) * 1000;
        minOut = jsonObject.optInt(KEYS.MIN_OUT) * 1000;
        minFound = jsonObject.optInt(KEYS.MIN_FOUND) * 1000;
        minLost = jsonObject.optInt(KEYS.MIN_LOST) * 1000;
        thresholdSignal = jsonObject.optInt(KEYS.THRESHOLD_SIGNAL);
        signalShort = jsonObject.optInt(KEYS.SIGNAL_SHORT);
        signalMedium = jsonObject.optInt(KEYS.SIGNAL_MEDIUM);
        signalFar = jsonObject.optInt(KEYS.SIGNAL_FAR);
        setDefaults(jsonObject);
        setMinimum();
        // Assigned after setMinimum so that it gets the final, clamped minIn.
        minSwitchTime = minIn;
    }

    /**
     * A zero or too-small value falls back to the default. For example, minIn 500 ms becomes 5000,
     * and signalShort 10 or -130 becomes -45.
     */
    private void setMinimum() {
        if (MINIMUM_SYNC_INTERVAL > syncInterval) syncInterval = DEFAULT_SYNC_INTERVAL;
        if (MINIMUM_LOG_SYNC_INTERVAL > logSyncInterval)
            logSyncInterval = DEFAULT_LOG_SYNC_INTERVAL;
        if (MINIMUM_MIN_IN > minIn) minIn = DEFAULT_MIN_IN;
        if (MINIMUM_MIN_OUT > minOut) minOut = DEFAULT_MIN_OUT;
        if (MINIMUM_MIN_FOUND > minFound) minFound = DEFAULT_MIN_FOUND;
        if (MINIMUM_MIN_LOST > minLost) minLost = DEFAULT_MIN_LOST;
        if (MAXIMUM_SIGNAL > signalShort || signalShort > MINIMUM_SIGNAL)
            signalShort = DEFAULT_SIGNAL_SHORT;
        if (MAXIMUM_SIGNAL > signalMedium || signalMedium > MINIMUM_SIGNAL)
            signalMedium = DEFAULT_SIGNAL_MEDIUM;
        if (MAXIMUM_SIGNAL > signalFar || signalFar > MINIMUM_SIGNAL)
            signalFar = DEFAULT_SIGNAL_FAR;
    }

    /**
     * Defaults are applied only for absent keys. thresholdSignal has no default and stays 0 when
     * missing.
     */
    private void setDefaults(JSONObject jsonObject) {
        if (!jsonObject.has(BPConfiguration.KEYS.MIN_IN)) this.minIn = DEFAULT_MIN_IN;
        if (!jsonObject.has(BPConfiguration.KEYS.MIN_OUT)) this.minOut = DEFAULT_MIN_OUT;
        if (!jsonObject.has(BPConfiguration.KEYS.MIN_FOUND)) this.minFound = DEFAULT_MIN_FOUND;
        if (!jsonObject.has(BPConfiguration.KEYS.MIN_LOST)) this.minLost = DEFAULT_MIN_LOST;
        if (!jsonObject.has(BPConfiguration.KEYS.SIGNAL_SHORT))
            this.signalShort = DEFAULT_SIGNAL_SHORT;
        if (!jsonObject.has(BPConfiguration.KEYS.SIGNAL_MEDIUM))
            this.signalMedium = DEFAULT_SIGNAL_MEDIUM;
        if (!jsonObject.has(BPConfiguration.KEYS.SIGNAL_FAR))
            this.signalFar = DEFAULT_SIGNAL_FAR;
        if (!jsonObject.has(BPConfiguration.KEYS.SYNC_INTERVAL))
            this.syncInterval = DEFAULT_SYNC_INTERVAL;
        if (!jsonObject.has(BPConfiguration.KEYS.LOG_SYNC_INTERVAL))
            this.logSyncInterval = DEFAULT_LOG_SYNC_INTERVAL;
        // After this line minOut is never below 30000 ms, even when the JSON gives less; for
        // example, minOut 10 s becomes 30 s.
        if (minOut < DEFAULT_MIN_OUT) minOut = DEFAULT_MIN_OUT;
    }

    @Override
    public String toString() {
        return super.toString() +
                "\nlogServerURL : " + logServerURL +
                "\nexpiryDate : " + expiryDate +
                "\nsyncInterval : " + syncInterval +
                "\nlogSyncInterval : " + logSyncInterval;
    }
}
