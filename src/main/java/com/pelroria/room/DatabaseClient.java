package com.pelroria.room;

import android.content.Context;

import androidx.room.Room;

/**
 * Hands out the one ParenteyeRoomDatabase of the application.
 */
public class DatabaseClient {

    private static final String DATABASE_NAME = "parenteye_room_database";

    private static ParenteyeRoomDatabase database;
    private static Context databaseContext;

    /**
     * Returns the database of context's application, building it on first use. Queries may run on
     * the main thread, where the diary screens and receivers call them.
     */
    public static synchronized ParenteyeRoomDatabase databaseClient(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (database == null || databaseContext != applicationContext) {
            if (database != null) {
                database.close();
            }
            database = Room.databaseBuilder(applicationContext, ParenteyeRoomDatabase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
            databaseContext = applicationContext;
        }
        return database;
    }
}
