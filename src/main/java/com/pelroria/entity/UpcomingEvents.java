package com.pelroria.entity;

import java.io.Serializable;

/**
 * An upcoming event of a timetable day: type names what it is ("Notice", "Diary", "Homework"), and
 * at most the matching one of notice, diary or homework is set.
 */
public class UpcomingEvents implements Serializable {

    private int id;
    private int referenceId;
    private String type;
    private String eventName;
    private String date;
    private Notice notice;
    private Diary diary;
    private Homework homework;

    public void setId(int id) {
        this.id = id;
    }

    public void setReferenceId(int referenceId) {
        this.referenceId = referenceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Notice getNotice() {
        return notice;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public Diary getDiary() {
        return diary;
    }

    public void setDiary(Diary diary) {
        this.diary = diary;
    }

    public Homework getHomework() {
        return homework;
    }

    public void setHomework(Homework homework) {
        this.homework = homework;
    }
}
