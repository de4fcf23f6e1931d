package com.pelroria.entity;

import java.io.Serializable;

/**
 * A school a user belongs to or can choose. It is the token type of SchoolCompletionView, so
 * toString returns schoolName, which is null when only the no-arg constructor ran. equals and
 * hashCode stay Object's: tokens and selections are found again through the same instance, and an
 * id of 0 marks the "All" or switch entry.
 */
public class School implements Serializable {

    private int id;
    private String schoolName;
    private String schoolNickName = "";
    private boolean selected;

    public School() {
    }

    /**
     * Sets only the name; id stays 0.
     */
    public School(String schoolName) {
        this.schoolName = schoolName;
    }

    public School(int id, String schoolName) {
        this.id = id;
        this.schoolName = schoolName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolNickName() {
        return schoolNickName;
    }

    public void setSchoolNickName(String schoolNickName) {
        this.schoolNickName = schoolNickName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return schoolName;
    }
}
