package com.pelroria.entity;

import java.io.Serializable;

/**
 * A period choice of a date spinner: id is the number of days back, label the text shown. A
 * plain ArrayAdapter shows each entry through toString, which returns the label unchanged.
 */
public class Calender implements Serializable {

    private int id;
    private String label;

    public Calender(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
