package com.pelroria.entity;

import java.io.Serializable;

/**
 * Details of this device that are posted to the server for push notifications and logs. Every
 * value is a plain String as the caller gives it; nothing here reads the device itself.
 */
public class DeviceDetails implements Serializable {

    private String deviceToken;
    private String deviceId;
    private String deviceName;
    /**
     * Stays null until setDeviceModel is called; deviceName carries manufacturer and model
     * together.
     */
    private String deviceModel;
    private String appVersion;
    private String deviceOS;
    private String deviceType;
    private String packageName;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
