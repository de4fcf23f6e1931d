package com.pelroria.entity;

import java.io.Serializable;

/**
 * A class as a teacher sees it, optionally with one subject. It is the token type of
 * CommonCompletionView, so toString returns className, which is null when only the no-arg
 * constructor ran. equals and hashCode stay Object's: tokens and selections are found again through
 * the same instance, and a class id of 0 marks the "All" entry.
 */
public class ClassSubject implements Serializable {

    private int classId;
    private String className;
    /**
     * Name of the class in charge, while classInChargeEmployeeId holds that employee's id. The
     * two are set separately.
     */
    private String classIncharge;
    private int classInChargeEmployeeId;
    private String schoolName;
    private int subjectId;
    private String subjectName;
    private boolean selected;

    public ClassSubject() {
    }

    /**
     * Sets only the class name; classId stays 0.
     */
    public ClassSubject(String className) {
        this.className = className;
    }

    public ClassSubject(int classId, String className) {
        this.classId = classId;
        this.className = className;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassIncharge() {
        return classIncharge;
    }

    public void setClassIncharge(String classIncharge) {
        this.classIncharge = classIncharge;
    }

    public void setClassInChargeEmployeeId(int classInChargeEmployeeId) {
        this.classInChargeEmployeeId = classInChargeEmployeeId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @Override
    public String toString() {
        return className;
    }
}
