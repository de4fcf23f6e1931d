/*
 * SQLite storage for four local tables: reminder quotes picked out by a status value, "params"
 * rows (a text payload with type, status, owner id and timestamp), and two child tables, recipient
 * tokens and attachments, tied to a params row through their paramsId column. onCreate builds
 * every table and seeds three quotes, and onUpgrade drops and rebuilds them all, so stored rows
 * are discarded on upgrade. A caller first stores a params row with addParams, passes the returned
 * row id to addToken or addAttachments, and later reads the children back by that id. removeParam
 * deletes the children before the parent row. Each method opens the database through the helper
 * and closes its cursor in a finally block.
 */
package com.pelroria.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelroria.entity.Attachment;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Params;
import com.pelroria.entity.Quote;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "parenteye_db";

	/**
	 * Status values given to the seeded quotes; getFixedQuoteForPushNotification finds one by
	 * passing the value in the Quote's status.
	 */
	public static final String FIRST_ORDER = "first_order";
	public static final String SECOND_ORDER = "second_order";
	public static final String THIRD_ORDER = "third_order";

	public static final String PARAM_TYPE_DIARY = "Diary";
	public static final String PARAM_TYPE_MESSAGE = "Message";

	/**
	 * Written into the tokenType column so one table can hold tokens of four entity kinds; each
	 * getXToken reader filters on exactly one of these tags.
	 */
	public static final String OBJECT_TYPE_STUDENT = "Student";
	public static final String OBJECT_TYPE_USER = "User";
	public static final String OBJECT_TYPE_SCOOL = "School";
	public static final String OBJECT_TYPE_CLASS_SUBJECT = "ClassSubject";

	/**
	 * Column names of the parameter table; its key column is the literal "id", which updateParams
	 * and removeParam match on.
	 */
	public final String TABLE_NAME_PARAMS = "parameter";
	public final String COL_PARAMS = "params";
	/**
	 * Shared by the parameter and attachments tables, each of which has its own type column.
	 */
	public final String COL_TYPE = "type";
	public final String COL_STATUS = "status";
	public final String COL_ADDEDBYID = "addedById";
	public final String COL_ADDED_ON = "addedOn";
	
	public final String TABLE_NAME_ATTACHMENT = "attachments";
	public final String COL_ATTACHMENT_ID = "attachmentId";
	/**
	 * Used in both the attachments and token tables to point at parameter.id; no foreign key is
	 * declared, so removeParam deletes the matching child rows itself.
	 */
	public final String COL_PARAMS_ID = "paramsId";
	public final String COL_FILENAME = "fileName";
	public final String COL_RESOURCEURL = "resourceUrl";
	public final String COL_COMPRESS_RESOURCEURL = "compressedResourceUrl";
	public final String COL_UNIQUENAME = "uniqueName";
	public final String COL_MIMETYPE = "mimeType";
	public final String COL_AUDIO_STATUS = "audioStatus";
	public final String COL_FILE_SIZE = "fileSize";
	
	public final String TABLE_NAME_TOKEN = "completionViewToken";
	public final String COL_TOKEN_ID = "tokenId";
	public final String COL_TOKEN_NAME = "tokenName";
	public final String COL_TOKEN_TYPE = "tokenType";
	public final String COL_TOKEN_EXTRA = "tokenExtra";
	
	/**
	 * Exists only in the attachments table.
	 */
	public final String COL_CHECKSUM = "checksum";

	/**
	 * Assigned only inside onCreate, so it stays null in instances where the database file already
	 * existed.
	 */
	HashMap<String, String> definedQuotes;

	public DBHelper(Context context) {
		// Schema version 2; raising it makes the framework call onUpgrade, which wipes every
		// table.
		super(context, DATABASE_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table quotes (id integer primary key, quote text,author text,status text)");

		definedQuotes = new HashMap<String, String>();
		// HashMap iteration order is not insertion order, so the ids the three seeded quotes
		// receive do not follow the order of these put calls.
		definedQuotes.put("You haven't checked on your child for a while!",
				FIRST_ORDER);
		definedQuotes.put("Its been a while since we saw you!", SECOND_ORDER);
		definedQuotes.put("ParentEye is waiting for you !", THIRD_ORDER);

		// Seeded rows get an empty author and an order constant as status rather than "Active" or
		// "Today", so the two fixed-status readers skip them unless updateStatus changes their
		// status.
		for (Map.Entry<String, String> pairs : definedQuotes.entrySet()) {
			ContentValues values = new ContentValues();
			values.put("quote", pairs.getKey());
			values.put("author", "");
			values.put("status", pairs.getValue());

			db.insert("quotes", null, values);
		}

		ContentValues values = new ContentValues();

		// addedById is declared text, so the int from addParams is stored as text; the numeric
		// comparison in getParams still matches because SQLite applies the column's text affinity
		// to the literal.
		db.execSQL("create table " + TABLE_NAME_PARAMS + "(" + "id"
				+ " integer primary key, " + COL_PARAMS + " text," + COL_TYPE
				+ " text," + COL_STATUS + " text," + COL_ADDEDBYID + " text" + ", " + COL_ADDED_ON + " text)");

		// attachmentId holds the Attachment's own id, separate from the autoassigned row id.
		db.execSQL("create table " + TABLE_NAME_ATTACHMENT + "(" + "id"
				+ " integer primary key, " 
				+ COL_PARAMS_ID + " integer, "
				+ COL_ATTACHMENT_ID + " integer,"
				+ COL_TYPE + " text,"
				+ COL_FILENAME + " text,"
				+ COL_RESOURCEURL + " text,"
				+ COL_COMPRESS_RESOURCEURL + " text,"
				+ COL_UNIQUENAME + " text,"
				+ COL_MIMETYPE + " text,"
				+ COL_FILE_SIZE + " integer,"
				+ COL_CHECKSUM + " text)");
		
		
		// tokenExtra is filled only by the User overload of addToken and read only by
		// getUserToken.
		db.execSQL("create table " + TABLE_NAME_TOKEN + "(" + "id " + "integer primary key, "
				+ COL_PARAMS_ID + " integer, "
				+ COL_TOKEN_ID + " integer," 
				+ COL_TOKEN_NAME + " text,"
				+ COL_TOKEN_TYPE + " text,"
				+ COL_TOKEN_EXTRA + " text)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All four tables are dropped before onCreate, so an upgrade keeps no data and re-seeds
		// the quotes.
		db.execSQL("DROP TABLE IF EXISTS quotes");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PARAMS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ATTACHMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TOKEN);

		onCreate(db);

	}

	/**
	 * New quotes go in as "Active", making them candidates for getQuoteForPushNotification; the
	 * insert result (-1 on failure) is ignored and true is returned in every case.
	 */
	public boolean addQuote(Quote quote) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("quote", quote.getQuote());
		values.put("author", quote.getAuthor());
		values.put("status", "Active");

		db.insert("quotes", null, values);

		return true;

	}

	/**
	 * Returns the number of rows deleted, 0 when no quote has that id.
	 */
	public int deleteQuote(Quote quote) {

		SQLiteDatabase db = getWritableDatabase();
		return db.delete("quotes", "id = ?",
				new String[] { Integer.toString(quote.getId()) });
	}

	/**
	 * Only the status column is rewritten, for example to "Today" so that getQuoteForToday can
	 * pick the row.
	 */
	public int updateStatus(Quote quote) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", quote.getStatus());
		return db.update("quotes", values, "id = ?",
				new String[] { Integer.toString(quote.getId()) });

	}

	/**
	 * Picks the "Active" quote with the lowest id; when none exists it returns a fresh Quote with
	 * default fields rather than null, and the status field is never set here.
	 */
	public Quote getQuoteForPushNotification() {
		Quote newReturnedQuote = new Quote();
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db
					.rawQuery(
							"SELECT * FROM quotes WHERE status = 'Active' ORDER BY id ASC LIMIT 1",
							null);

			if (resultSet.getCount() > 0) {
				resultSet.moveToFirst();
				newReturnedQuote.setId(resultSet.getInt(resultSet
						.getColumnIndex("id")));
				newReturnedQuote.setQuote(resultSet.getString(resultSet
						.getColumnIndex("quote")));
				newReturnedQuote.setAuthor(resultSet.getString(resultSet
						.getColumnIndex("author")));
			}
		} finally {
			resultSet.close();
		}
		return newReturnedQuote;

	}

	/**
	 * Same lookup as getQuoteForPushNotification but for status "Today", with the same empty-Quote
	 * result when nothing matches.
	 */
	public Quote getQuoteForToday() {
		Quote newReturnedQuote = new Quote();
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db
					.rawQuery(
							"SELECT * FROM quotes WHERE status = 'Today' ORDER BY id ASC LIMIT 1",
							null);

			if (resultSet.getCount() > 0) {
				resultSet.moveToFirst();
				newReturnedQuote.setId(resultSet.getInt(resultSet
						.getColumnIndex("id")));
				newReturnedQuote.setQuote(resultSet.getString(resultSet
						.getColumnIndex("quote")));
				newReturnedQuote.setAuthor(resultSet.getString(resultSet
						.getColumnIndex("author")));
			}
		} finally {
			resultSet.close();
		}

		return newReturnedQuote;

	}

	/**
	 * Fills the caller's Quote in place and returns that same object, left unchanged when no row
	 * matches; a null status becomes the string "null" through String.valueOf and so finds no
	 * seeded row.
	 */
	public Quote getFixedQuoteForPushNotification(Quote quote) {

		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db
					.rawQuery(
							"SELECT * FROM quotes WHERE status = ? ORDER BY id ASC LIMIT 1",
							new String[] { String.valueOf(quote.getStatus()) });

			if (resultSet.getCount() > 0) {
				resultSet.moveToFirst();
				quote.setId(resultSet.getInt(resultSet.getColumnIndex("id")));
				quote.setQuote(resultSet.getString(resultSet
						.getColumnIndex("quote")));
				quote.setAuthor(resultSet.getString(resultSet
						.getColumnIndex("author")));
			}
		} finally {
			resultSet.close();
		}

		return quote;

	}

	/**
	 * Despite the name, this counts only "Active" quotes; it then closes the database, and the
	 * next get*Database call reopens it.
	 */
	public long getSizeOfTable() {
		SQLiteDatabase db = getReadableDatabase();
		long cnt = DatabaseUtils.queryNumEntries(db, "quotes", "status=?",
				new String[] { "Active" });
		db.close();
		return cnt;
	}

	/**
	 * Stamps the row with the device's local time as zero-padded "yyyy-MM-dd HH:mm:ss" text, which
	 * sorts as a string in time order; the returned row id (-1 on failure) is the paraId the token
	 * and attachment writers expect.
	 */
	public long addParams(String params, String type, int id) {
		SQLiteDatabase db = getWritableDatabase();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentdate = sdf.format(new Date());
		ContentValues values = new ContentValues();
		values.put(COL_PARAMS, params);
		values.put(COL_TYPE, type);
		values.put(COL_STATUS, "Active");
		values.put(COL_ADDEDBYID, id);
		values.put(COL_ADDED_ON, currentdate);

		return db.insert(TABLE_NAME_PARAMS, null, values);

	}

	/**
	 * where is a status value bound to the placeholder, not a SQL clause, and id is concatenated;
	 * getParams("Active", 7) runs "status = 'Active' AND addedById=7" and returns an empty list
	 * when nothing matches.
	 */
	public ArrayList<Params> getParams(String where, int id) {
		ArrayList<Params> paramsList = new ArrayList<Params>();
		Params params;
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db.rawQuery("SELECT * FROM " + TABLE_NAME_PARAMS
					+ " WHERE status = ? AND " + COL_ADDEDBYID
					+ "=" + id, new String[] { String.valueOf(where) });

			if (resultSet.getCount() > 0) {
				if (resultSet.moveToFirst()) {
					do {

						params = new Params();
						params.setId(resultSet.getInt(resultSet.getColumnIndex("id")));
						params.setParams(resultSet.getString(resultSet
								.getColumnIndex(COL_PARAMS)));
						params.setStatus(resultSet.getString(resultSet
								.getColumnIndex(COL_STATUS)));
						params.setType(resultSet.getString(resultSet
								.getColumnIndex(COL_TYPE)));
						params.setAddedById(resultSet.getInt(resultSet
								.getColumnIndex(COL_ADDEDBYID)));
						params.setAddedOn(resultSet.getString(resultSet
								.getColumnIndex(COL_ADDED_ON)));

						paramsList.add(params);

					} while (resultSet.moveToNext());

				}

			}
		} finally {
			resultSet.close();
		}
		return paramsList;

	}

	/**
	 * Same mapping as getParams, but where is matched against the type column, for example the
	 * "Diary" or "Message" values defined above, still limited to one owner id.
	 */
	public ArrayList<Params> getParamsWithType(String where, int id) {
		ArrayList<Params> paramsList = new ArrayList<Params>();
		Params params;
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db.rawQuery("SELECT * FROM " + TABLE_NAME_PARAMS
					+ " WHERE " + COL_TYPE + " = ? AND "
					+ COL_ADDEDBYID + "=" + id, new String[] { String.valueOf(where) });

			if (resultSet.getCount() > 0) {
				if (resultSet.moveToFirst()) {
					do {

						params = new Params();
						params.setId(resultSet.getInt(resultSet.getColumnIndex("id")));
						params.setParams(resultSet.getString(resultSet
								.getColumnIndex(COL_PARAMS)));
						params.setStatus(resultSet.getString(resultSet
								.getColumnIndex(COL_STATUS)));
						params.setType(resultSet.getString(resultSet
								.getColumnIndex(COL_TYPE)));
						params.setAddedById(resultSet.getInt(resultSet
								.getColumnIndex(COL_ADDEDBYID)));
						params.setAddedOn(resultSet.getString(resultSet
								.getColumnIndex(COL_ADDED_ON)));

						paramsList.add(params);

					} while (resultSet.moveToNext());

				}

			}
		} finally {
			resultSet.close();
		}
		return paramsList;

	}

	/**
	 * Token and attachment rows for this params id are deleted first; the returned count covers
	 * only the parameter row, so 0 means no row had that id.
	 */
	public int removeParam(Params params) {

		SQLiteDatabase db = getWritableDatabase();
		
		db.delete(TABLE_NAME_TOKEN, COL_PARAMS_ID+"= ?",
				new String[] { Integer.toString(params.getId()) });

		db.delete(TABLE_NAME_ATTACHMENT, COL_PARAMS_ID+"= ?",
					new String[] { Integer.toString(params.getId()) });
		
		int res  = db.delete(TABLE_NAME_PARAMS, "id = ?",
				new String[] { Integer.toString(params.getId()) });
		
		return res;
	}

	/**
	 * Only the status column is written; payload, type and timestamp keep their stored values.
	 */
	public int updateParams(Params params) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_STATUS, params.getStatus());
		return db.update(TABLE_NAME_PARAMS, values, "id = ?",
				new String[] { Integer.toString(params.getId()) });

	}

	
	/**
	 * Each addToken overload writes one token row under a type tag; the reader that filters on the
	 * same tag rebuilds it, here getStudentToken from id and name.
	 */
	public boolean addToken(long paraId, Student user) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_PARAMS_ID, Long.valueOf(paraId));
		values.put(COL_TOKEN_ID, user.getId());
		values.put(COL_TOKEN_NAME, user.getName());
		values.put(COL_TOKEN_TYPE, OBJECT_TYPE_STUDENT);

		db.insert(TABLE_NAME_TOKEN, null, values);

		return true;

	}
	
	/**
	 * The class id and class name go into the generic tokenId and tokenName columns, which
	 * getCLassSubjectToken maps back to classId and className.
	 */
	public boolean addToken(long paraId, ClassSubject user) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_PARAMS_ID, Long.valueOf(paraId));
		values.put(COL_TOKEN_ID, user.getClassId());
		values.put(COL_TOKEN_NAME, user.getClassName());
		values.put(COL_TOKEN_TYPE, OBJECT_TYPE_CLASS_SUBJECT);

		db.insert(TABLE_NAME_TOKEN, null, values);

		return true;

	}
	
	/**
	 * Besides id and name, the user's type is kept in tokenExtra so getUserToken can restore it.
	 */
	public boolean addToken(long paraId, User user) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_PARAMS_ID, Long.valueOf(paraId));
		values.put(COL_TOKEN_ID, user.getId());
		values.put(COL_TOKEN_NAME, user.getName());
		values.put(COL_TOKEN_TYPE, OBJECT_TYPE_USER);
		values.put(COL_TOKEN_EXTRA, user.getType());
		db.insert(TABLE_NAME_TOKEN, null, values);

		return true;

	}
	
	/**
	 * The school name is stored in tokenName and read back by getSchoolToken into schoolName.
	 */
	public boolean addToken(long paraId, School user) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_PARAMS_ID, Long.valueOf(paraId));
		values.put(COL_TOKEN_ID, user.getId());
		values.put(COL_TOKEN_NAME, user.getSchoolName());
		values.put(COL_TOKEN_TYPE, OBJECT_TYPE_SCOOL);

		db.insert(TABLE_NAME_TOKEN, null, values);

		return true;

	}
	
	/**
	 * Rebuilds the User tokens of one params row from the id, name and tokenExtra columns; fields
	 * not stored in the token table keep their defaults.
	 */
	public ArrayList<User> getUserToken(int id) {

		ArrayList<User> homeworks = new ArrayList<User>();
		User user;
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db
					.rawQuery(
							"SELECT * FROM "+ TABLE_NAME_TOKEN + " WHERE " + COL_PARAMS_ID + " = " + id
			                  + " AND  " + COL_TOKEN_TYPE + "='" + OBJECT_TYPE_USER+"'"
									, null);

			if (resultSet.getCount() > 0) {
				if (resultSet.moveToFirst()) {
					do {

						user = new User();
						user.setId(resultSet.getInt(resultSet.getColumnIndex(COL_TOKEN_ID)));
						user.setName(resultSet.getString(resultSet
								.getColumnIndex(COL_TOKEN_NAME)));
						
						// Every User restored here is marked selected.
						user.setSelected(true);
						user.setType(resultSet.getString(resultSet.getColumnIndex(COL_TOKEN_EXTRA)));
						// A role or group token is sent by its value, which the recipient screens
						// make equal to its name.
						user.setValue(user.getName());
						

						homeworks.add(user);

					} while (resultSet.moveToNext());

				}
			}
		} finally {
			resultSet.close();
		}

		return homeworks;

	}
	
	/**
	 * Only id and school name are restored; other School fields keep their defaults.
	 */
	public ArrayList<School> getSchoolToken(int id) {

		ArrayList<School> homeworks = new ArrayList<School>();
		School user;
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db
					.rawQuery(
							"SELECT * FROM "+ TABLE_NAME_TOKEN + " WHERE " + COL_PARAMS_ID + " = " + id
			                  + " AND  " + COL_TOKEN_TYPE + "='" + OBJECT_TYPE_SCOOL+"'"
									, null);

			if (resultSet.getCount() > 0) {
				if (resultSet.moveToFirst()) {
					do {

						user = new School();
						user.setId(resultSet.getInt(resultSet.getColumnIndex(COL_TOKEN_ID)));
						user.setSchoolName(resultSet.getString(resultSet
								.getColumnIndex(COL_TOKEN_NAME)));
						

						homeworks.add(user);

					} while (resultSet.moveToNext());

				}
			}
		} finally {
			resultSet.close();
		}

		return homeworks;

	}
	
	/**
	 * Restores only classId and className for the given params id.
	 */
	public ArrayList<ClassSubject> getCLassSubjectToken(int id) {

		ArrayList<ClassSubject> homeworks = new ArrayList<ClassSubject>();
		ClassSubject user;
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db
					.rawQuery(
							"SELECT * FROM "+ TABLE_NAME_TOKEN + " WHERE " + COL_PARAMS_ID + " = " + id
			                  + " AND  " + COL_TOKEN_TYPE + "='" + OBJECT_TYPE_CLASS_SUBJECT+"'"
									, null);

			if (resultSet.getCount() > 0) {
				if (resultSet.moveToFirst()) {
					do {

						user = new ClassSubject();
						user.setClassId(resultSet.getInt(resultSet.getColumnIndex(COL_TOKEN_ID)));
						user.setClassName(resultSet.getString(resultSet
								.getColumnIndex(COL_TOKEN_NAME)));
						

						homeworks.add(user);

					} while (resultSet.moveToNext());

				}
			}
		} finally {
			resultSet.close();
		}

		return homeworks;

	}
	
	/**
	 * Restores only id and name for each Student token of the given params id.
	 */
	public ArrayList<Student> getStudentToken(int id) {

		ArrayList<Student> homeworks = new ArrayList<Student>();
		Student user;
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db
					.rawQuery(
							"SELECT * FROM "+ TABLE_NAME_TOKEN + " WHERE " + COL_PARAMS_ID + " = " + id
			                  + " AND  " + COL_TOKEN_TYPE + "='" + OBJECT_TYPE_STUDENT+"'"
									, null);

			if (resultSet.getCount() > 0) {
				if (resultSet.moveToFirst()) {
					do {

						user = new Student();
						user.setId(resultSet.getInt(resultSet.getColumnIndex(COL_TOKEN_ID)));
						user.setName(resultSet.getString(resultSet
								.getColumnIndex(COL_TOKEN_NAME)));
						

						homeworks.add(user);

					} while (resultSet.moveToNext());

				}
			}
		} finally {
			resultSet.close();
		}

		return homeworks;

	}
	
	
	// ADD TABLE ATTACHMENTS
	
	public boolean addAttachments(long paraId, Attachment attach) {
		// Writes one attachments row linked to paraId with the attachment's metadata and checksum;
		// the insert result is ignored and true is returned in every case.
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_PARAMS_ID, Long.valueOf(paraId));
		values.put(COL_ATTACHMENT_ID, attach.getId());
		values.put(COL_TYPE, attach.getType());
		values.put(COL_FILENAME, attach.getFileName());
		values.put(COL_RESOURCEURL, attach.getResourceUrl());
		values.put(COL_COMPRESS_RESOURCEURL, attach.getCompressedResourceUrl());
		values.put(COL_UNIQUENAME, attach.getUniqueName());
		values.put(COL_MIMETYPE, attach.getMimeType());
		values.put(COL_FILE_SIZE, attach.getFileSize());
		values.put(COL_CHECKSUM, attach.getChecksum());

		db.insert(TABLE_NAME_ATTACHMENT, null, values);

		return true;

	}
	
	
	/**
	 * Lists every attachment of one params row; the attachmentId column, not the row id, becomes
	 * each Attachment's id, and fileSize is read back as an int.
	 */
	public ArrayList<Attachment> getAttachment(int id) {

		ArrayList<Attachment> homeworks = new ArrayList<Attachment>();
		Attachment user;
		SQLiteDatabase db = getReadableDatabase();
		Cursor resultSet = null;
		try {
			resultSet = db
					.rawQuery(
							"SELECT * FROM "+ TABLE_NAME_ATTACHMENT + " WHERE " + COL_PARAMS_ID + " = " + id
			                  + " "
									, null);

			if (resultSet.getCount() > 0) {
				if (resultSet.moveToFirst()) {
					do {

						user = new Attachment();
						user.setId(resultSet.getInt(resultSet.getColumnIndex(COL_ATTACHMENT_ID)));
						user.setType((resultSet.getString(resultSet
								.getColumnIndex(COL_TYPE))));
						user.setFileName((resultSet.getString(resultSet
								.getColumnIndex(COL_FILENAME))));
						user.setResourceUrl((resultSet.getString(resultSet
								.getColumnIndex(COL_RESOURCEURL))));
						user.setCompressedResourceUrl((resultSet.getString(resultSet
								.getColumnIndex(COL_COMPRESS_RESOURCEURL))));
						user.setUniqueName((resultSet.getString(resultSet
								.getColumnIndex(COL_UNIQUENAME))));
						user.setMimeType((resultSet.getString(resultSet
								.getColumnIndex(COL_MIMETYPE))));
						user.setFileSize((resultSet.getInt(resultSet
								.getColumnIndex(COL_FILE_SIZE))));
						user.setChecksum((resultSet.getString(resultSet
								.getColumnIndex(COL_CHECKSUM))));
						

						homeworks.add(user);

					} while (resultSet.moveToNext());

				}
			}
		} finally {
			resultSet.close();
		}

		return homeworks;

	}

}
