package com.pelroria.entity;

import java.io.Serializable;

/**
 * A quote of the day, from the server or from the local quote table. A Quote read from an empty
 * table keeps id 0 and null text. The text property is named quote.
 */
public class Quote implements Serializable {

    private int id;
    private String quote;
    private String author;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
