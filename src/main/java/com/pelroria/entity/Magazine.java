package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A student's magazine entry. Only its id travels between screens. hasAttachment is set by the
 * parser and not derived from attachments, which starts null.
 */
public class Magazine implements Serializable {

    private int id;
    private String title;
    private String details;
    private String studentName;
    private String studentClass;
    private String profilePic;
    private String compressedProfilePic;
    private String addedBy;
    private String type;
    private boolean hasAttachment;
    private ArrayList<Attachment> attachments;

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

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setStudentClass(String studentClass) {
        this.studentClass = studentClass;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setCompressedProfilePic(String compressedProfilePic) {
        this.compressedProfilePic = compressedProfilePic;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setType(String type) {
        this.type = type;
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
}
