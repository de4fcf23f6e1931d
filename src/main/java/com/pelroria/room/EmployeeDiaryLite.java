package com.pelroria.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A diary written by staff, kept for offline reading. diaryId is the server's diary id, which its
 * attachments and its class links (SchoolClassStudentDiary) carry. date is the day the server
 * grouped the diary under.
 */
@Entity
public class EmployeeDiaryLite {

    @PrimaryKey
    private int diaryId;
    private String content;
    private String subject;
    private String from;
    private int addedById;
    private String recipientDetails;
    /**
     * "" unless the server sent one (for example "Deleted"), so it can be compared without a null
     * check.
     */
    private String contentStatus = "";
    private String time;
    private String date;

    public int getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getAddedById() {
        return addedById;
    }

    public void setAddedById(int addedById) {
        this.addedById = addedById;
    }

    public String getRecipientDetails() {
        return recipientDetails;
    }

    public void setRecipientDetails(String recipientDetails) {
        this.recipientDetails = recipientDetails;
    }

    public String getContentStatus() {
        return contentStatus;
    }

    public void setContentStatus(String contentStatus) {
        this.contentStatus = contentStatus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
