package com.pelroria.entity;

import java.io.Serializable;

/**
 * An exam of a class. Date and topic stay as the server's text.
 */
public class Exam implements Serializable {

    private int id;
    private String name;
    private String date;
    private String topic;
    /**
     * The server's freeze flag; the parser gives every exam of one response the same value.
     */
    private boolean freezed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public boolean isFreezed() {
        return freezed;
    }

    public void setFreezed(boolean freezed) {
        this.freezed = freezed;
    }
}
