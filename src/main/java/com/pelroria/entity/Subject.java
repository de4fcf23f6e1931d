package com.pelroria.entity;

import java.io.Serializable;

/**
 * A subject of a class. Plain ArrayAdapter rows and AutoCompleteTextView selections show it through
 * toString, which returns subjectName, null until set.
 */
public class Subject implements Serializable {

    private int id;
    private String subjectName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @Override
    public String toString() {
        return subjectName;
    }
}
