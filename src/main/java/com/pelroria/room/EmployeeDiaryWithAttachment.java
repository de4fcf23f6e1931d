package com.pelroria.room;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A stored staff diary together with its attachments, as DiaryDao reads them.
 */
public class EmployeeDiaryWithAttachment {

    @Embedded
    public EmployeeDiaryLite employeeDiaryLite;

    @Relation(parentColumn = "diaryId", entityColumn = "diaryId")
    public List<AttachmentLite> attachmentLite;

    public EmployeeDiaryLite getEmployeeDiaryLite() {
        return employeeDiaryLite;
    }

    /**
     * An empty list when the diary has none.
     */
    public List<AttachmentLite> getAttachmentLite() {
        return attachmentLite;
    }
}
