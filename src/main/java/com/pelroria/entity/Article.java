package com.pelroria.entity;

import java.io.Serializable;

/**
 * An article of the feed. content holds HTML text as received. The accessors of attachment_url
 * keep the field's lower-case, underscored name, so its bean property is "attachment_url".
 */
public class Article implements Serializable {

    private int id;
    private String content;
    private String attachment_url;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getattachment_url() {
        return attachment_url;
    }

    public void setattachment_url(String attachment_url) {
        this.attachment_url = attachment_url;
    }
}
