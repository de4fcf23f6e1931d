package com.ralvevan.beaconplusbasesdk;

/**
 * Abstract class that is used as base class of all sdk implemented errors
 */
public abstract class BeaconPlusError extends Exception {

    /**
     * contains sdk defined error code.
     */
    protected final int errorCode;

    /**
     * Constructor of instantiating an object from error code and message.
     *
     * @param errorCode  integer code of an error
     * @param detailMsg  detail message of the error
     */
    public BeaconPlusError(int errorCode, String detailMsg) {
        // The message becomes the Throwable message returned by getMessage. The code is kept
        // separately in errorCode.
        super(detailMsg);
        // The code is final, so it cannot change after construction. Subclasses read it directly
        // because the field is protected.
        this.errorCode = errorCode;
    }

    /**
     * get error code from the error object.
     * @return  integer value, of an error code
     */
    public int getErrorCode() {
        // The returned value may belong to several Codes names. For example, 2200 is shared by all
        // the configuration errors and 2201 by the key and secret errors, so a code alone cannot
        // tell them apart. Two names with the same value also cannot both be case labels in one
        // switch.
        return errorCode;
    }

    /**
     * Keeps all the error codes that used by the SDK.
     */
    public class Codes {

        /* ---------------  BeaconPlusError + 0  --------------- */

        /**
         * Key under which an error code is passed as an extra.
         */
        public static final String EXTRA = "extra-error-code";

        /**
         * This error can only occur if you access HttpManager before initializing from InitializationManager.
         * Should not access HttpManager without calling initialize that takes an InitializationCallback.
         */
        public static final int INIT_ERROR_UNINITIALIZED_HTTPMANAGER = 160;

        /* ---------------  BeaconPlusError + 2000  --------------- */

        /**
         *  Thrown when device has no network connection.
         */
        public static final int NETWORK_UNAVAILABLE = 2001;

        /**
         * Thrown when date time in device is wrong
         */
        public static final int INVALID_DATE_TIME = 2004;

        /**
         * Thrown when phone doesn't support BLE
         */
        public static final int BT_LE_UNAVAILABLE = 2102;

        /**
         * Thrown when location provider is turned off.
         */
        public static final int LOC_NOT_TURNED_ON = 2100;

        /**
         * Thrown when user denies location permission.
         */
        public static final int LOC_PERMISSION_DENIED = 2103;

        /**
         * Thrown when Bluetooth is turned off.
         */
        public static final int BT_LE_NOT_TURNED_ON = 2101;

        /* ---------------  BeaconPlusError + 2200  --------------- */

        /**
         * Thrown when there is no configuration available in the server.
         */
        public static final int CONFIG_NOT_AVAILABLE_IN_SERVER = 2200;

        /**
         * Implies that the SDK configurations was an empty json object
         */
        public static final int CONFIG_JSON_NULL = 2200;

        /**
         * Implies that the json object, which was used to create the configuration, does not
         * fulfill the requirements of the configuration. For example, deployment hex is not valid or
         * any other key fields.
         */
        public static final int CONFIG_ENTITY_NULL = 2200;

        /**
         * Usually a server error. Seams Response from API server should have been changed.
         */
        public static final int SDK_CLOUD_SETUP = 2202;

        /**
         * Thrown when invalid app key or app secrete is passed
         */
        public static final int INVALID_INIT_PARAMS = 2201;

        /**
         * Thrown when a deployment configuration is added or removed through {@link BeaconPlusManager}
         * while the SDK is initialized in a mode other than SdkMode.WITHOUT_SERVER.
         */
        public static final int UN_SUPPORTED_MODE = 2501;

        /**
         * Will thrown when you have tried to access {@link BeaconPlusManager} before it initialized.
         */
        public static final int NOT_INITIALIZED = 2502;

        /**
         * Thrown when {@link BeaconPlusManager}, or {@link com.ralvevan.beaconplusbasesdk.scanning.ScanManager}, or HttpManager or LogManager has been accessed without instantiating first.
         */
        public static final int NULL_CONTEXT = 2504;

        /**
         * Thrown when accessing SDK when SDK expires.
         */
        public static final int SDK_EXPIRED = 2500;

        /**
         * Type of the entity is invalid or the entity contains errors. Usually a server error.
         * Thrown when an error occurred in SDK itself.
         */
        public static final int INVALID_CONFIG_JSON = 2200;

        /**
         * App key is null of empty.
         */
        public static final int SERVICE_KEY_NULL = 2201;

        /**
         * App secrete is null of empty.
         */
        public static final int APP_SECRET_NULL = 2201;

        /**
         * Should be an error that json object cant instantiate from internally created {@link com.ralvevan.beaconplusbasesdk.configuration.BPConfiguration}
         * <p>
         * Can only occur from SDK side.
         * Thrown when creating BPConfiguration object from scratch.
         */
        public static final int CONFIG_ERROR_PARSING_ENTITY_INTO_JSON = 2200;

        /**
         * Invalid json object is passed into {@link BeaconPlusManager#addDeploymentConfiguration(long, org.json.JSONObject)}
         *
         * @see BeaconPlusManager#addDeploymentConfiguration(long, org.json.JSONObject)
         */
        public static final int CONFIG_ERROR_PARSING_JSON_INTO_ENTITY = 2200;


        /**
         * Thrown when non-existing configuration is queried.
         */
        public static final int CONFIGURATION_NOT_RECEIVED = 2300;

        /**
         * Private so that Codes only serves as a holder of constants. Values are grouped in
         * ranges: 160 sits apart, 2000s cover device state, 2200s configuration and 2500s SDK
         * state.
         */
        private Codes() {}
    }
}
