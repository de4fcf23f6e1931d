package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message of the inbox or of a thread. Its id is read as getMessageId(); threadId and
 * otherUserRoleId are Strings. type "ReplyItem" marks a reply row in a thread. equals is Object's,
 * so the progress placeholder row is removed only as the same instance. Dates and times stay as
 * text.
 */
public class Message implements Serializable {

    private int messageId;
    private String threadId;
    private String otherUserRoleId;
    private int addedById;
    private String fromName;
    private String designation;
    private String profilePic;
    private String toFromLabel;
    private String subject;
    private String content;
    private String date;
    private String time;
    private String status;
    private String type;
    private boolean canReply;
    private boolean canForward;
    private boolean hasAttachment;
    private ArrayList<Attachment> attachments;
    private int imagePosition;
    /**
     * Starts false.
     */
    private boolean deletedStatus;
    private boolean progressDialog;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getOtherUserRoleId() {
        return otherUserRoleId;
    }

    public void setOtherUserRoleId(String otherUserRoleId) {
        this.otherUserRoleId = otherUserRoleId;
    }

    public int getAddedById() {
        return addedById;
    }

    public void setAddedById(int addedById) {
        this.addedById = addedById;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getToFromLabel() {
        return toFromLabel;
    }

    public void setToFromLabel(String toFromLabel) {
        this.toFromLabel = toFromLabel;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCanReply() {
        return canReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public boolean isCanForward() {
        return canForward;
    }

    public void setCanForward(boolean canForward) {
        this.canForward = canForward;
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

    public int getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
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
