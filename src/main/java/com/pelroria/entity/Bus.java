package com.pelroria.entity;

import java.io.Serializable;

/**
 * The bus a user is tied to. It is held by User, so it has to be Serializable for a User to be
 * written. busId is an int, unlike Student.busId, which is a String.
 */
public class Bus implements Serializable {

    private int busId;
    private String busName;
    private String busRegNo;
    private String busRoute;

    public int getBusId() {
        return busId;
    }

    public void setBusId(int busId) {
        this.busId = busId;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getBusRegNo() {
        return busRegNo;
    }

    public void setBusRegNo(String busRegNo) {
        this.busRegNo = busRegNo;
    }

    public String getBusRoute() {
        return busRoute;
    }

    public void setBusRoute(String busRoute) {
        this.busRoute = busRoute;
    }
}
