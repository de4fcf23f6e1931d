package com.pelroria.entity;

import java.io.Serializable;

/**
 * A leave record of a student. Student holds a list of these and is passed in Intents, so it is
 * Serializable. classId stays 0 when the server sends no class.
 */
public class StudentLeave implements Serializable {

    private int classId;
    private String date;
    private String reason;
    private String description;
    private String leaveStatus;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLeaveStatus() {
        return leaveStatus;
    }

    public void setLeaveStatus(String leaveStatus) {
        this.leaveStatus = leaveStatus;
    }
}
