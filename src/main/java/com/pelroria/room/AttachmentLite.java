package com.pelroria.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A diary attachment kept for offline reading. id is the server's id of the attachment link, so
 * storing the same attachment again replaces its row. diaryId ties it to its diary: the diaryId
 * of a student diary entry, or the id of an employee diary.
 */
@Entity
public class AttachmentLite {

    @PrimaryKey
    private int id;
    private int diaryId;
    private String type;
    private String url;
    private String compressedUrl;
    /**
     * 0 when the server sent no size.
     */
    private int fileSize;
    private String uniqueName;
    private String mimeType;
    private String realName;
    private String checksum;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompressedUrl() {
        return compressedUrl;
    }

    public void setCompressedUrl(String compressedUrl) {
        this.compressedUrl = compressedUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
