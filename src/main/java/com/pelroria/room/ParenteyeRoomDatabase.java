package com.pelroria.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.pelroria.room.Dao.DiaryDao;

/**
 * The app's Room database: the diaries of students and staff with their attachments, kept so the
 * diary screens can show them offline and ask the server only for changes. Get it through
 * DatabaseClient.
 */
@Database(entities = {StudentDiaryLite.class, AttachmentLite.class, EmployeeDiaryLite.class, SchoolClassStudentDiary.class},
        version = 1, exportSchema = false)
@TypeConverters({DateConverter.class})
public abstract class ParenteyeRoomDatabase extends RoomDatabase {

    public abstract DiaryDao diaryDao();
}
