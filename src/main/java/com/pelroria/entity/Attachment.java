package com.pelroria.entity;

import java.io.Serializable;

/**
 * A file attached to a diary, notice, message, homework, magazine or feed entry. It travels
 * inside those Serializable objects, so it is Serializable too. equals and hashCode are Object's:
 * lists find a placeholder attachment again only through the same instance.
 */
public class Attachment implements Serializable {

    private int id;
    /**
     * Kind of file as the server names it, such as "Image", "Video", "Audio" or "PDF". Callers
     * compare it ignoring case.
     */
    private String type;
    private String fileName;
    private String resourceUrl;
    private String compressedResourceUrl;
    private String uniqueName;
    private String mimeType;
    /**
     * Size in bytes. Stays 0 when the server sends none.
     */
    private int fileSize;
    private String checksum;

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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getCompressedResourceUrl() {
        return compressedResourceUrl;
    }

    public void setCompressedResourceUrl(String compressedResourceUrl) {
        this.compressedResourceUrl = compressedResourceUrl;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
