package com.pelroria.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.pelroria.room.AttachmentLite;
import com.pelroria.room.EmployeeDiaryLite;
import com.pelroria.room.EmployeeDiaryWithAttachment;
import com.pelroria.room.SchoolClassStudentDiary;
import com.pelroria.room.StudentDiaryLite;
import com.pelroria.room.StudentDiaryWithAttachment;

import java.util.List;

@Dao
public interface DiaryDao {

    /**
     * At most one row: the student's most recently updated diary. The list is empty when the
     * student has none.
     */
    @Query("SELECT * FROM StudentDiaryLite  WHERE studentId  = :student_id ORDER BY last_updated_on DESC LIMIT 1")
    List<StudentDiaryLite> getStudentDiaryLastUpdated(int student_id);

    @Query("SELECT id FROM StudentDiaryLite WHERE studentId  = :studentId ORDER BY id ASC LIMIT 1")
    int getLeastStudentDiaryId(int studentId);

    @Query("UPDATE StudentDiaryLite SET status = \"Read\" WHERE id = :id")
    void updateReadStatus(int id);

    /**
     * Sets the pending-sync flag along with the status. getOfflineReadDiaries picks these rows up
     * and updateReadFlagStatus clears the flag.
     */
    @Query("UPDATE StudentDiaryLite SET status = \"Read\" , offlineReadStatus = 1 WHERE id = :id")
    void updateOfflineReadStatus(int id);

    /**
     * REPLACE overwrites any row with the same primary key, so inserting an already stored diary
     * refreshes it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void studentDiaryInsertion(StudentDiaryLite studentDiaryLite);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void diaryAttachmentInsertion(AttachmentLite attachmentLite);

    @Query("DELETE FROM AttachmentLite")
    void deleteAttachments();

    @Query("DELETE FROM StudentDiaryLite")
    void deletedStudentDiary();

    /**
     * The transaction reads each diary and its attachments from one consistent snapshot.
     */
    @Query("SELECT * FROM StudentDiaryLite WHERE studentId  = :studentId ORDER BY id DESC")
    @Transaction
    List<StudentDiaryWithAttachment> getStudentDiaryData(int studentId);

    @Query("SELECT id FROM StudentDiaryLite WHERE offlineReadStatus = 1")
    List<Integer> getOfflineReadDiaries();

    /**
     * An empty array matches no rows and changes nothing.
     */
    @Query("UPDATE studentdiarylite SET offlineReadStatus = 0 WHERE id IN (:ids)")
    void updateReadFlagStatus(int[] ids);

    @Query("SELECT diaryId FROM SchoolClassStudentDiary WHERE classId  = :classId ORDER BY diaryId ASC LIMIT 1")
    int getLeastEmployeeDiaryId(int classId);

    @Query("SELECT * FROM SchoolClassStudentDiary WHERE classId  = :classId ORDER BY lastUpdatedOn DESC LIMIT 1")
    List<SchoolClassStudentDiary> getEmployeeDiaryLastUpdated(int classId);

    @Query("SELECT * FROM EmployeeDiaryLite ed "
            +" JOIN SchoolClassStudentDiary sc ON sc.diaryId = ed.diaryId "
            +" WHERE sc.classId  = :classId ORDER BY diaryId DESC")
    @Transaction
    List<EmployeeDiaryWithAttachment> getEmployeeDiaryData(int classId);

    @Query("SELECT count(diaryId) FROM SchoolClassStudentDiary WHERE classId  = :classId")
    int getDiaryCount(int classId);

    @Query("DELETE FROM EmployeeDiaryLite")
    void deletedEmployeeDiary();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void employeeDiaryInsertion(EmployeeDiaryLite employeeDiaryLite);

    /**
     * The default conflict strategy aborts, so a duplicate key throws. checkDiary can test for an
     * existing pair first.
     */
    @Insert
    void schoolClassStudentDiaryInsertion(SchoolClassStudentDiary schoolClassStudentDiary);

    @Query("DELETE FROM SchoolClassStudentDiary")
    void deletedSchoolClass();

    @Update
    void schoolClassStudentDiaryUpdation(SchoolClassStudentDiary schoolClassStudentDiary);

    /**
     * Returns an empty list when this diary is not yet linked to the class.
     */
    @Query("SELECT * FROM SchoolClassStudentDiary WHERE diaryId = :diaryId AND classId = :classId")
    List<SchoolClassStudentDiary> checkDiary(int diaryId, int classId);
}
