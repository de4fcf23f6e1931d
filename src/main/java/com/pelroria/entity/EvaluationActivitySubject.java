package com.pelroria.entity;

import java.io.Serializable;

/**
 * A class test or exam of one subject, as listed and opened for mark entry. It is passed in
 * Intents, so it is Serializable, and so must be the Subject it holds. Ids and max marks are ints;
 * status, dates and the student's mark stay as the server's text. type is not from the server:
 * it carries a marker such as ParentEyeConstant.CLASS_TEST from a push notification to the screen
 * that opens.
 */
public class EvaluationActivitySubject implements Serializable {

    private int id;
    private String name;
    private int maxMark;
    private int ceMaxMark;
    private boolean markEntered;
    private boolean ceMarkEntered;
    private boolean ceEnabled;
    private Subject subject;
    private String date;
    private String time;
    private String topic;
    private String studentMark;
    /**
     * Role id of the employee who added the test. Stays 0 when the server sends none.
     */
    private int addedById;
    private String addedByName;
    private String status;
    private String examType;
    private int draftOwnerId;
    private String draftStatusMessage;
    private String type;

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

    public int getMaxMark() {
        return maxMark;
    }

    public void setMaxMark(int maxMark) {
        this.maxMark = maxMark;
    }

    public int getCeMaxMark() {
        return ceMaxMark;
    }

    public void setCeMaxMark(int ceMaxMark) {
        this.ceMaxMark = ceMaxMark;
    }

    public boolean isMarkEntered() {
        return markEntered;
    }

    public void setMarkEntered(boolean markEntered) {
        this.markEntered = markEntered;
    }

    public boolean isCeMarkEntered() {
        return ceMarkEntered;
    }

    public void setCeMarkEntered(boolean ceMarkEntered) {
        this.ceMarkEntered = ceMarkEntered;
    }

    public void setCeEnabled(boolean ceEnabled) {
        this.ceEnabled = ceEnabled;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getStudentMark() {
        return studentMark;
    }

    public void setStudentMark(String studentMark) {
        this.studentMark = studentMark;
    }

    public int getAddedById() {
        return addedById;
    }

    public void setAddedById(int addedById) {
        this.addedById = addedById;
    }

    public String getAddedByName() {
        return addedByName;
    }

    public void setAddedByName(String addedByName) {
        this.addedByName = addedByName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public int getDraftOwnerId() {
        return draftOwnerId;
    }

    public void setDraftOwnerId(int draftOwnerId) {
        this.draftOwnerId = draftOwnerId;
    }

    public String getDraftStatusMessage() {
        return draftStatusMessage;
    }

    public void setDraftStatusMessage(String draftStatusMessage) {
        this.draftStatusMessage = draftStatusMessage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
