package com.pelroria.entity;

import java.io.Serializable;

/**
 * One period of a timetable. An id of 0 marks a free hour. The flag setColor is read through
 * getSetColor and written through setSetColor.
 */
public class TimeTable implements Serializable {

    private int id;
    private String nickName;
    private String subjectName;
    private String className;
    private int schoolClassId;
    private String employeeName;
    private String substitutionDetails;
    private boolean setColor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(int schoolClassId) {
        this.schoolClassId = schoolClassId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setSubstitutionDetails(String substitutionDetails) {
        this.substitutionDetails = substitutionDetails;
    }

    public boolean getSetColor() {
        return setColor;
    }

    public void setSetColor(boolean setColor) {
        this.setColor = setColor;
    }
}
