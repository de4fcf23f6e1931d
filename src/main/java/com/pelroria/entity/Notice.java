package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A notice with the list-row flags its screens set (divider, showDate, leftSideBorder,
 * progressDialog). hasAttachment is not derived from attachments, which starts null. equals is
 * Object's, so a placeholder row is removed only as the same instance. Dates and times stay as
 * text.
 */
public class Notice implements Serializable {

    private int id;
    private String subject;
    private String content;
    private String date;
    private String time;
    /**
     * Name of whoever added the notice; setAddedByName writes this same field.
     */
    private String from;
    private int addedById;
    /**
     * Written by both setLastUpdatedOn and setLastUpdatedDate.
     */
    private String lastUpdatedOn;
    private String status;
    /**
     * Id of the user's recipient row of the notice (its read state and reminder); 0 where the list
     * gives none.
     */
    private int noticeRecipientId;
    /**
     * Read by both isUpcoming and isUpComing.
     */
    private boolean upcoming;
    private boolean hasRemainder;
    private boolean hasAttachment;
    private ArrayList<Attachment> attachments;
    /**
     * Starts false.
     */
    private boolean deletedStatus;
    private boolean divider;
    private boolean showDate;
    private boolean leftSideBorder;
    private boolean progressDialog;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNoticeRecipientId() {
        return noticeRecipientId;
    }

    public void setNoticeRecipientId(int noticeRecipientId) {
        this.noticeRecipientId = noticeRecipientId;
    }

    public boolean isUpcoming() {
        return upcoming;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }

    public boolean isHasRemainder() {
        return hasRemainder;
    }

    public void setHasRemainder(boolean hasRemainder) {
        this.hasRemainder = hasRemainder;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public boolean isLeftSideBorder() {
        return leftSideBorder;
    }

    public void setLeftSideBorder(boolean leftSideBorder) {
        this.leftSideBorder = leftSideBorder;
    }

    public boolean isProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(boolean progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Same flag as isUpcoming.
     */
    public boolean isUpComing() {
        return upcoming;
    }

    /**
     * Writes the same field as setFrom.
     */
    public void setAddedByName(String addedByName) {
        this.from = addedByName;
    }

    /**
     * Writes the same field as setLastUpdatedOn.
     */
    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedOn = lastUpdatedDate;
    }

    /**
     * Read through isDeleted() but written through setDeletedStatus(), as in Diary.
     */
    public boolean isDeleted() {
        return deletedStatus;
    }

    public void setDeletedStatus(boolean deletedStatus) {
        this.deletedStatus = deletedStatus;
    }
}
