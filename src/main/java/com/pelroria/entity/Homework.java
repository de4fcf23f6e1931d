package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A homework entry with the list-row flags its screens set (divider, showDate, showLeftBorder,
 * progressDialog). hasAttachment is not derived from attachments, which starts null. equals is
 * Object's, so a placeholder row is removed only as the same instance. Dates and times stay as
 * text.
 */
public class Homework implements Serializable {

    private int id;
    private String title;
    private String description;
    private String reference;
    private String from;
    private String subject;
    private String submissionDate;
    private String createdOn;
    private String time;
    private String status;
    private String toDetails;
    private int addedById;
    private boolean hasAttachment;
    private ArrayList<Attachment> attachments;
    /**
     * Starts false.
     */
    private boolean deletedStatus;
    private boolean divider;
    private boolean showDate;
    private boolean showLeftBorder;
    private boolean progressDialog;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubmissionDate() {
        return submissionDate;
    }

    public void setSubmissionDate(String submissionDate) {
        this.submissionDate = submissionDate;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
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

    public String getToDetails() {
        return toDetails;
    }

    public void setToDetails(String toDetails) {
        this.toDetails = toDetails;
    }

    public int getAddedById() {
        return addedById;
    }

    public void setAddedById(int addedById) {
        this.addedById = addedById;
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

    public boolean isShowLeftBorder() {
        return showLeftBorder;
    }

    public void setShowLeftBorder(boolean showLeftBorder) {
        this.showLeftBorder = showLeftBorder;
    }

    public boolean isProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(boolean progressDialog) {
        this.progressDialog = progressDialog;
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
