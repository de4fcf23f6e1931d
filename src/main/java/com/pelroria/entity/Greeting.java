package com.pelroria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A greeting of the feed with its optional attachments. hasAttachment is set by the parser and is
 * not derived from attachments, which starts null. The lower-case setters setattachment_url and
 * setaddedOnDate keep the names the parser uses.
 */
public class Greeting implements Serializable {

    private int id;
    private String title;
    private String content;
    private String attachment_url;
    private String addedOnDate;
    private boolean hasAttachment;
    private ArrayList<Attachment> attachments;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setattachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }

    public void setaddedOnDate(String addedOnDate) {
        this.addedOnDate = addedOnDate;
    }
}
