/*
 * Serializable per-class summary that pairs an absent count and a total student count with a list
 * of UpcomingEvents entries. schoolClassId is public and also has accessors, so both paths change
 * the same value.
 */
package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeTableActivities implements Serializable{
    /**
     * Both counts are Strings, so arithmetic such as a present count needs parsing first; both are
     * null until set.
     */
    private String noOfAbsent;

    private String totalNoOfStudent;
    private ArrayList<UpcomingEvents> activitiesList;
    public int schoolClassId;

    public String getNoOfAbsent() {
        return noOfAbsent;
    }

    public void setNoOfAbsent(String noOfAbsent) {
        this.noOfAbsent = noOfAbsent;
    }

    public String getTotalNoOfStudent() {
        return totalNoOfStudent;
    }

    public void setTotalNoOfStudent(String totalNoOfStudent) {
        this.totalNoOfStudent = totalNoOfStudent;
    }

    public ArrayList<UpcomingEvents> getActivitiesList() {
        return activitiesList;
    }

    public void setActivitiesList(ArrayList<UpcomingEvents> activitiesList) {
        this.activitiesList = activitiesList;
    }

    public int getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(int schoolClassId) {
        this.schoolClassId = schoolClassId;
    }
}
