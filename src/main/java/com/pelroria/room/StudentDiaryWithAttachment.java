package com.pelroria.room;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A stored student diary entry together with the attachments of its diary, as DiaryDao reads
 * them.
 */
public class StudentDiaryWithAttachment {

    @Embedded
    public StudentDiaryLite studentDiaryLite;

    @Relation(parentColumn = "diaryId", entityColumn = "diaryId")
    public List<AttachmentLite> attachmentLite;

    public StudentDiaryLite getStudentDiaryLite() {
        return studentDiaryLite;
    }

    /**
     * An empty list when the diary has none.
     */
    public List<AttachmentLite> getAttachmentLite() {
        return attachmentLite;
    }
}
