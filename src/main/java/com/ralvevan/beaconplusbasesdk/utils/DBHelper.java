/*
 * Singleton SQLite helper around one log table whose rows are handed out in batches and deleted
 * only after the caller confirms them. fetchSavedLogs returns the matching messages as one string
 * and records each row id in mSucceededLogs. It also closes the canSendLogs gate, so no second
 * batch goes out while one is outstanding. deleteSucceededLogs deletes those rows and reopens the
 * gate, while resetLogPublishSwitch reopens it and forgets the ids without deleting anything.
 * initializeDbHelper must run before getInstance returns non-null, and cleanUp empties the table
 * inside one transaction.
 */
package com.ralvevan.beaconplusbasesdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvevan.beaconplusbasesdk.logging.Log;
import com.ralvevan.beaconplusbasesdk.logging.LogMetaData;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Volatile so the double-checked locking in initializeDbHelper never lets another thread see a
     * partly built instance.
     */
    private static volatile DBHelper mInstance = null;
    private static final String DATABASE_NAME = "bp_base_sdk.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * True means no batch is outstanding. fetchSavedLogs sets it to false, and only
     * deleteSucceededLogs or resetLogPublishSwitch set it back.
     */
    private boolean canSendLogs = true;
    /**
     * Ids of the rows in the outstanding batch, kept in query order. It is cleared by both
     * deleteSucceededLogs and resetLogPublishSwitch.
     */
    private final List<Long> mSucceededLogs = new ArrayList<>();

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first call creates the instance, and any later context passed in is ignored.
     */
    public static void initializeDbHelper (Context context) {
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    mInstance = new DBHelper(context);
                }
            }
        }
    }

    public static DBHelper getInstance () {
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Log.TableSchema.getCreateTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Logs the failure and returns null instead of throwing when the database cannot be opened, so
     * callers must check for null.
     */
    private SQLiteDatabase initWritableDatabase() {
        SQLiteDatabase database = null;

        try {
            database = getWritableDatabase();
        } catch (SQLiteException exception) {
            Logger.printStackTrace(exception);
        }

        return database;
    }

    private SQLiteDatabase initReadableDatabase() {
        SQLiteDatabase database = null;

        try {
            database = getReadableDatabase();
        } catch (SQLiteException exception) {
            Logger.printStackTrace(exception);
        }

        return database;
    }

    /**
     * Returns null if the database cannot be opened or the query throws. A non-null cursor is the
     * caller's to close.
     */
    private Cursor rawQuery (String query, String[] params) {
        Cursor cursor = null;
        SQLiteDatabase database = initReadableDatabase();

        if (database != null) {
            try {
                cursor = database.rawQuery(query, params);
                Logger.i("DBHelper:rawQuery()", query);
            } catch (Exception exception) {
                Logger.printStackTrace(exception);
            }
        }

        return cursor;
    }

    public synchronized String fetchSavedLogs (long currentDeploymentId, int logType) {
        // An empty string means either that a batch is still outstanding or that no rows matched,
        // and the caller cannot tell which.
        if (!canSendLogs) return "";

        // The gate closes even when the query finds no rows, so deleteSucceededLogs or
        // resetLogPublishSwitch must still run before a later fetch can return anything.
        canSendLogs = false;

        // Matches rows of the given type whose deployment id is the current one or 0, oldest log
        // id first. For example, deployment 42 and type 1 bind the parameters {"42", "1"}.
        Cursor cursor = rawQuery(
                "SELECT * " +
                        " FROM " + Log.TableSchema.getTableName() +
                        " WHERE (" +
                            Log.TableSchema.DeploymentId.getColumnName() + " = ? " +
                            "OR " + Log.TableSchema.DeploymentId.getColumnName() + " = 0" +
                        ") " +
                        "AND " + Log.TableSchema.LogType.getColumnName() + " = ? " +
                        "ORDER BY " + Log.TableSchema.LogId.getColumnName(),
                new String[] {String.valueOf(currentDeploymentId), String.valueOf(logType)}
        );

        if (cursor != null && cursor.moveToFirst()) {
            StringBuilder builder = new StringBuilder();
            String log;

            // Logs of type 0 are prefixed with the log metadata.
            if (logType == 0) {
                LogMetaData metaData = new LogMetaData();
                builder.append(metaData.getLogMessage());
            }

            // Each message is added after a newline, so for types other than 0 the result starts
            // with "\n".
            do {
                log = cursor.getString(Log.TableSchema.LogMessage.getColumnIndex());
                builder = builder.append("\n").append(log);
                mSucceededLogs.add(cursor.getLong(Log.TableSchema.LogId.getColumnIndex()));
            } while (cursor.moveToNext());

            cursor.close();

            String result = builder.toString();
            Logger.i("fetchSavedLogs(" + currentDeploymentId + ")", "Log : " + result);
            return result;
        }
        if (cursor != null) cursor.close();
        return "";
    }

    public synchronized void deleteSucceededLogs () {
        // Issues one delete statement per recorded id, outside any transaction.
        for (long id : mSucceededLogs) {
            getWritableDatabase().delete(
                    Log.TableSchema.getTableName(), Log.TableSchema.LogId.getColumnName() + " = ?",
                    new String[]{String.valueOf(id)}
            );
        }

        canSendLogs = true;
        mSucceededLogs.clear();
    }

    public synchronized void resetLogPublishSwitch () {
        canSendLogs = true;
        mSucceededLogs.clear();
    }

    public void cleanUp() {
        ArrayList<String> tables = new ArrayList<>();

        tables.add(Log.TableSchema.getTableName());

        SQLiteDatabase database = initWritableDatabase();

        if (database == null) {
            return;
        }

        // The transaction makes the deletes across every listed table commit together. The list
        // currently holds only the log table.
        database.beginTransaction();

        for (String table : tables) {
            int result = database.delete(table, null, null);
            Logger.i("DBHelper:cleanUp()", "Deleted #" + result + " from " + table);
        }

        database.setTransactionSuccessful();
        database.endTransaction();

    }

}
