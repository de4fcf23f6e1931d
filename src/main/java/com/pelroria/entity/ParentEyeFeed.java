package com.pelroria.entity;

import java.io.Serializable;

/**
 * One entry of the feed: its type (article, greeting, quiz or survey), label and at most one
 * attachment, which stays null when there is none. It is passed in Intents, so the Attachment it
 * holds must be Serializable too.
 */
public class ParentEyeFeed implements Serializable {

    private int id;
    private String type;
    private String label;
    private String status;
    private boolean isPublic;
    private Attachment attachement;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Attachment getAttachement() {
        return attachement;
    }

    public void setAttachement(Attachment attachement) {
        this.attachement = attachement;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
}
