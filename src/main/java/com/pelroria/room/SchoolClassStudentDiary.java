package com.pelroria.room;

import androidx.room.Entity;

import java.util.Date;

/**
 * Links a stored staff diary to a class it was sent to. The pair of diaryId and classId is the
 * key, so one diary can belong to several classes and storing the same pair again updates it.
 * lastUpdatedOn is the server time of the diary's last change.
 */
@Entity(primaryKeys = {"diaryId", "classId"})
public class SchoolClassStudentDiary {

    private int diaryId;
    private int classId;
    private Date lastUpdatedOn;

    public int getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }
}
