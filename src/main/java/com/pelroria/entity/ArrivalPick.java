package com.pelroria.entity;

import java.io.Serializable;

/**
 * One arrival or pick-up record of a student. Date, time and status are kept as the server sent
 * them; nothing here parses or checks them.
 */
public class ArrivalPick implements Serializable {

    private String date;
    private String time;
    private String status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
