package com.pelroria.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteConstraintException;

import com.pelroria.entity.Diary;
import com.pelroria.room.Dao.DiaryDao;
import com.pelroria.util.JSONUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The offline diary store as the diary screens use it: the database DatabaseClient hands out,
 * diaries with their attachments stored and read back through DiaryDao, and the bookkeeping the
 * screens rely on for incremental fetches and reads done offline.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryDaoTest {

    private static final int STUDENT = 7;
    private static final int CLASS_A = 3;
    private static final int CLASS_B = 4;

    private Application context;
    private DiaryDao diaryDao;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        diaryDao = DatabaseClient.databaseClient(context).diaryDao();
    }

    @Test
    public void studentDiaryIsReadBackWithItsAttachmentsThroughAnyContextOfTheApp() {
        diaryDao.diaryAttachmentInsertion(attachment(501, 40, "Image", "photo.jpg"));
        diaryDao.diaryAttachmentInsertion(attachment(502, 40, "Document", "homework.pdf"));
        diaryDao.studentDiaryInsertion(studentDiary(11, 40, STUDENT, "2024-03-05", new Date(1000L)));
        diaryDao.studentDiaryInsertion(studentDiary(12, 41, STUDENT, "2024-03-06", new Date(3000L)));
        diaryDao.studentDiaryInsertion(studentDiary(13, 42, STUDENT + 1, "2024-03-06", new Date(5000L)));

        // Another context of the same app (an activity, a receiver's context) gets the same store.
        ParenteyeRoomDatabase database = DatabaseClient.databaseClient(new ContextWrapper(context));
        assertSame(DatabaseClient.databaseClient(context), database);
        List<StudentDiaryWithAttachment> diaries = database.diaryDao().getStudentDiaryData(STUDENT);

        assertEquals(2, diaries.size());
        assertEquals(12, diaries.get(0).getStudentDiaryLite().getId());
        assertTrue(diaries.get(0).getAttachmentLite().isEmpty());
        StudentDiaryLite stored = diaries.get(1).getStudentDiaryLite();
        assertEquals(11, stored.getId());
        assertEquals(40, stored.getDiaryId());
        assertEquals("Content of 11", stored.getContent());
        assertEquals("Teacher", stored.getFrom());
        assertEquals("2024-03-05", stored.getDate());
        assertEquals(new Date(1000L), stored.getLast_updated_on());
        List<AttachmentLite> attachments = diaries.get(1).getAttachmentLite();
        assertEquals(2, attachments.size());
        AttachmentLite photo = attachments.get(0).getId() == 501 ? attachments.get(0) : attachments.get(1);
        assertEquals("Image", photo.getType());
        assertEquals("photo.jpg", photo.getRealName());
        assertEquals("https://files.example/photo.jpg", photo.getUrl());
        assertEquals(2048, photo.getFileSize());

        // The incremental fetch starts from the newest update time and the smallest stored id.
        List<StudentDiaryLite> lastUpdated = diaryDao.getStudentDiaryLastUpdated(STUDENT);
        assertEquals(1, lastUpdated.size());
        assertEquals(new Date(3000L), lastUpdated.get(0).getLast_updated_on());
        assertEquals(11, diaryDao.getLeastStudentDiaryId(STUDENT));
        assertTrue(diaryDao.getStudentDiaryLastUpdated(99).isEmpty());
    }

    @Test
    public void storingADiaryOrAttachmentAgainReplacesTheStoredOne() {
        diaryDao.diaryAttachmentInsertion(attachment(501, 40, "Image", "photo.jpg"));
        diaryDao.studentDiaryInsertion(studentDiary(11, 40, STUDENT, "2024-03-05", new Date(1000L)));

        StudentDiaryLite edited = studentDiary(11, 40, STUDENT, "2024-03-05", new Date(2000L));
        edited.setContent("Edited");
        diaryDao.studentDiaryInsertion(edited);
        diaryDao.diaryAttachmentInsertion(attachment(501, 40, "Image", "photo-2.jpg"));

        List<StudentDiaryWithAttachment> diaries = diaryDao.getStudentDiaryData(STUDENT);
        assertEquals(1, diaries.size());
        assertEquals("Edited", diaries.get(0).getStudentDiaryLite().getContent());
        assertEquals(new Date(2000L), diaries.get(0).getStudentDiaryLite().getLast_updated_on());
        assertEquals(1, diaries.get(0).getAttachmentLite().size());
        assertEquals("photo-2.jpg", diaries.get(0).getAttachmentLite().get(0).getRealName());
    }

    @Test
    public void readDoneOfflineStaysPendingUntilItsFlagIsCleared() {
        diaryDao.studentDiaryInsertion(studentDiary(11, 40, STUDENT, "2024-03-05", new Date(1000L)));
        diaryDao.studentDiaryInsertion(studentDiary(12, 41, STUDENT, "2024-03-05", new Date(1000L)));
        diaryDao.studentDiaryInsertion(studentDiary(13, 42, STUDENT, "2024-03-05", new Date(1000L)));

        diaryDao.updateOfflineReadStatus(11);
        diaryDao.updateOfflineReadStatus(12);
        diaryDao.updateReadStatus(13);
        List<Integer> pending = diaryDao.getOfflineReadDiaries();
        Collections.sort(pending);
        assertEquals(2, pending.size());
        assertEquals(Integer.valueOf(11), pending.get(0));
        assertEquals(Integer.valueOf(12), pending.get(1));
        for (StudentDiaryWithAttachment diary : diaryDao.getStudentDiaryData(STUDENT)) {
            assertEquals("Read", diary.getStudentDiaryLite().getStatus());
        }

        diaryDao.updateReadFlagStatus(new int[0]);
        assertEquals(2, diaryDao.getOfflineReadDiaries().size());
        diaryDao.updateReadFlagStatus(new int[]{11});
        assertEquals(Collections.singletonList(12), diaryDao.getOfflineReadDiaries());
    }

    @Test
    public void staffDiaryIsListedForEachClassItWasSentTo() {
        diaryDao.diaryAttachmentInsertion(attachment(601, 80, "Image", "board.jpg"));
        diaryDao.employeeDiaryInsertion(employeeDiary(80, "2024-03-05"));
        diaryDao.employeeDiaryInsertion(employeeDiary(81, "2024-03-06"));
        diaryDao.schoolClassStudentDiaryInsertion(classLink(80, CLASS_A, new Date(1000L)));
        diaryDao.schoolClassStudentDiaryInsertion(classLink(80, CLASS_B, new Date(1000L)));
        diaryDao.schoolClassStudentDiaryInsertion(classLink(81, CLASS_A, new Date(4000L)));

        List<EmployeeDiaryWithAttachment> classA = diaryDao.getEmployeeDiaryData(CLASS_A);
        assertEquals(2, classA.size());
        assertEquals(81, classA.get(0).getEmployeeDiaryLite().getDiaryId());
        assertTrue(classA.get(0).getAttachmentLite().isEmpty());
        EmployeeDiaryLite stored = classA.get(1).getEmployeeDiaryLite();
        assertEquals(80, stored.getDiaryId());
        assertEquals("Content of 80", stored.getContent());
        assertEquals(9, stored.getAddedById());
        assertEquals("Class 3A", stored.getRecipientDetails());
        assertEquals(1, classA.get(1).getAttachmentLite().size());
        assertEquals("board.jpg", classA.get(1).getAttachmentLite().get(0).getRealName());

        List<EmployeeDiaryWithAttachment> classB = diaryDao.getEmployeeDiaryData(CLASS_B);
        assertEquals(1, classB.size());
        assertEquals(80, classB.get(0).getEmployeeDiaryLite().getDiaryId());

        assertEquals(2, diaryDao.getDiaryCount(CLASS_A));
        assertEquals(80, diaryDao.getLeastEmployeeDiaryId(CLASS_A));
        assertEquals(new Date(4000L), diaryDao.getEmployeeDiaryLastUpdated(CLASS_A).get(0).getLastUpdatedOn());
    }

    @Test
    public void classLinkIsKeyedOnDiaryAndClass() {
        diaryDao.schoolClassStudentDiaryInsertion(classLink(80, CLASS_A, new Date(1000L)));
        assertEquals(1, diaryDao.checkDiary(80, CLASS_A).size());
        assertTrue(diaryDao.checkDiary(80, CLASS_B).isEmpty());

        try {
            diaryDao.schoolClassStudentDiaryInsertion(classLink(80, CLASS_A, new Date(2000L)));
            fail("a second link for the same diary and class must be refused");
        } catch (SQLiteConstraintException expected) {
        }

        // A fresh object with the same pair updates the stored link, as insertOrUpdate does.
        diaryDao.schoolClassStudentDiaryUpdation(classLink(80, CLASS_A, new Date(2000L)));
        List<SchoolClassStudentDiary> links = diaryDao.checkDiary(80, CLASS_A);
        assertEquals(1, links.size());
        assertEquals(new Date(2000L), links.get(0).getLastUpdatedOn());
        assertEquals(1, diaryDao.getDiaryCount(CLASS_A));
    }

    @Test
    public void storedDiaryWithoutContentStatusStillShowsWithItsAttachments() {
        // The server sends contentStatus only for changed diaries; the screens convert the stored
        // rows with JSONUtil, which compares it with "Deleted".
        diaryDao.diaryAttachmentInsertion(attachment(501, 40, "Image", "photo.jpg"));
        diaryDao.studentDiaryInsertion(studentDiary(11, 40, STUDENT, "2024-03-05", new Date(1000L)));
        StudentDiaryLite deleted = studentDiary(12, 41, STUDENT, "2024-03-05", new Date(2000L));
        deleted.setContentStatus("Deleted");
        diaryDao.studentDiaryInsertion(deleted);
        EmployeeDiaryLite staffDiary = employeeDiary(80, "2024-03-05");
        diaryDao.employeeDiaryInsertion(staffDiary);
        diaryDao.schoolClassStudentDiaryInsertion(classLink(80, CLASS_A, new Date(1000L)));

        JSONUtil jsonUtil = new JSONUtil();
        ArrayList<Diary> studentItems = jsonUtil.getStudentDiaryGroupItems(diaryDao.getStudentDiaryData(STUDENT), null);
        // One date group of two diaries, then the divider.
        assertEquals(3, studentItems.size());
        assertEquals(12, studentItems.get(0).getId());
        assertTrue(studentItems.get(0).isDeleted());
        Diary kept = studentItems.get(1);
        assertEquals(11, kept.getId());
        assertFalse(kept.isDeleted());
        assertTrue(kept.isHasAttachment());
        assertEquals("photo.jpg", kept.getAttachmentList().get(0).getFileName());
        assertEquals(2048, kept.getAttachmentList().get(0).getFileSize());
        assertTrue(studentItems.get(2).isDivider());

        ArrayList<Diary> staffItems = jsonUtil.getEmployeeDiaryGroupItems(diaryDao.getEmployeeDiaryData(CLASS_A), null);
        assertEquals(2, staffItems.size());
        assertEquals(80, staffItems.get(0).getId());
        assertFalse(staffItems.get(0).isDeleted());
    }

    private static StudentDiaryLite studentDiary(int id, int diaryId, int studentId, String date, Date updatedOn) {
        StudentDiaryLite diary = new StudentDiaryLite();
        diary.setId(id);
        diary.setDiaryId(diaryId);
        diary.setStudentId(studentId);
        diary.setContent("Content of " + id);
        diary.setSubject("Maths");
        diary.setFrom("Teacher");
        diary.setReadVia("App");
        diary.setTime("10:00");
        diary.setStatus("Unread");
        diary.setDate(date);
        diary.setLast_updated_on(updatedOn);
        return diary;
    }

    private static EmployeeDiaryLite employeeDiary(int diaryId, String date) {
        EmployeeDiaryLite diary = new EmployeeDiaryLite();
        diary.setDiaryId(diaryId);
        diary.setContent("Content of " + diaryId);
        diary.setSubject("Science");
        diary.setFrom("Teacher");
        diary.setAddedById(9);
        diary.setRecipientDetails("Class 3A");
        diary.setTime("11:00");
        diary.setDate(date);
        return diary;
    }

    private static AttachmentLite attachment(int id, int diaryId, String type, String realName) {
        AttachmentLite attachment = new AttachmentLite();
        attachment.setId(id);
        attachment.setDiaryId(diaryId);
        attachment.setType(type);
        attachment.setUrl("https://files.example/" + realName);
        attachment.setCompressedUrl("https://files.example/small-" + realName);
        attachment.setFileSize(2048);
        attachment.setUniqueName("u-" + realName);
        attachment.setMimeType("application/octet-stream");
        attachment.setRealName(realName);
        attachment.setChecksum("c" + id);
        attachment.setStatus("Active");
        return attachment;
    }

    private static SchoolClassStudentDiary classLink(int diaryId, int classId, Date updatedOn) {
        SchoolClassStudentDiary link = new SchoolClassStudentDiary();
        link.setDiaryId(diaryId);
        link.setClassId(classId);
        link.setLastUpdatedOn(updatedOn);
        return link;
    }
}
