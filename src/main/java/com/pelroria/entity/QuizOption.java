package com.pelroria.entity;

import java.io.Serializable;

/**
 * One answer option of a quiz or survey. options holds the option text; marked is the user's
 * choice and starts false.
 */
public class QuizOption implements Serializable {

    private int id;
    private String options;
    private boolean marked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
