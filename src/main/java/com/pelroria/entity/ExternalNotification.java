package com.pelroria.entity;

import java.io.Serializable;

/**
 * An alert raised by an outside system about a student, from a push message or from the alert
 * list. studentId is text here, unlike Student.id. It travels inside a Notification, so it is
 * Serializable.
 */
public class ExternalNotification implements Serializable {

    private String externalSystemId;
    private String studentId;
    private String content;
    private String message;
    private String date;
    private String time;

    public void setExternalSystemId(String externalSystemId) {
        this.externalSystemId = externalSystemId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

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
}
