package com.pelroria.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One diary entry of one student, kept for offline reading. id is the server's id of the
 * student's entry and diaryId the id of the diary it belongs to, which its attachments carry.
 * date is the day the server grouped the entry under, last_updated_on the server time of its last
 * change. offlineReadStatus is 1 while a read done offline still has to be sent to the server.
 */
@Entity
public class StudentDiaryLite {

    @PrimaryKey
    private int id;
    private int diaryId;
    private int studentId;
    private String content;
    private String subject;
    private String from;
    private String readVia;
    /**
     * "" unless the server sent one (for example "Deleted"), so it can be compared without a null
     * check.
     */
    private String contentStatus = "";
    private String time;
    private String status;
    private String date;
    private Date last_updated_on;
    private int offlineReadStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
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

    public String getReadVia() {
        return readVia;
    }

    public void setReadVia(String readVia) {
        this.readVia = readVia;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getLast_updated_on() {
        return last_updated_on;
    }

    public void setLast_updated_on(Date last_updated_on) {
        this.last_updated_on = last_updated_on;
    }

    public int getOfflineReadStatus() {
        return offlineReadStatus;
    }

    public void setOfflineReadStatus(int offlineReadStatus) {
        this.offlineReadStatus = offlineReadStatus;
    }
}
