/*
 * Persists session state in one SQLite table and formats its times for display. Writers pass a
 * Session to insert or update, and both go through bindContentValues. Readers use
 * getSessionInstance, which maps the first row with fromCursor. Since update rewrites every row
 * and getSessionInstance reads only the first, the table acts as a one-session store.
 * getSessionString combines that row with the three formatting helpers into a localized resource
 * string.
 */
package com.zennedex.therappylib.util.session;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.format.DateFormat;

import com.zennedex.therappylib.R;
import com.zennedex.therappylib.TherapyApplication;
import com.zennedex.therappylib.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class SessionTable {

	public static final String NAME = "Session";
	public static final String COLUMN_BEGIN_TIME = "BEGIN_TIME";
	public static final String COLUMN_ACTIVE_TIME = "ACTIVE_TIME";
	public static final String COLUMN_END_TIME = "END_TIME";
	public static final String COLUMN_RECOMMENDATION = "COLUMN_RECOMMENDATION";
	public static final String COLUMN_RECOMMENDATION_APPLIED = "COLUMN_RECOMMENDATION_APPLIED";
	public static final String COLUMN_RECOMMENDATION_CHANGED = "COLUMN_RECOMMENDATION_CHANGED";

	/**
	 * _ID is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; fromCursor reads the two flag
	 * columns as true only when they equal 1.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY" + "," + COLUMN_BEGIN_TIME + " INTEGER"
			+ ", " + COLUMN_ACTIVE_TIME + " INTEGER"
			+ ", " + COLUMN_END_TIME + " INTEGER"
			+ ", " + COLUMN_RECOMMENDATION + " TEXT"
			+ ", " + COLUMN_RECOMMENDATION_APPLIED + " INTEGER"
			+ ", " + COLUMN_RECOMMENDATION_CHANGED + " INTEGER"
			+ " );";

	/**
	 * Upgrade database
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Upgrading from any version below 4 drops and recreates the table, which loses stored
		// sessions; from 4 upward nothing changes. The sqlite_master lookup guards the DROP. The
		// drop must come first because DATABASE_CREATE has no IF NOT EXISTS.
		if (oldVersion < 4) {

			String sql = "SELECT name FROM sqlite_master " +
					" WHERE type='table' " +
					"   AND name LIKE '" + NAME + '\'';
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				database.execSQL("DROP TABLE " + NAME);
			}
			cursor.close();
			onCreate(database);
		}
	}

	/**
	 * Create database
	 * @param database
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Insert new session to database
	 *
	 * @param database
	 * @param session
	 * @return id of the inserted session
	 */
	public static long insert(SQLiteDatabase database, Session session) {
		return database.insert(SessionTable.NAME, null, bindContentValues(session));
	}

	/**
	 * Update database
	 * @param database
	 * @param session
	 */
	public static void update(SQLiteDatabase database, Session session) {
		// The null where clause and null arguments overwrite every row in the table with this
		// session's values.
		database.update(SessionTable.NAME,
				bindContentValues(session),
				null,
				null);
	}

	/**
	 * Deletes all sessions
	 * @param database
	 */
	public static void deleteAll(SQLiteDatabase database) {
		database.delete(NAME, null, null);
	}

	/**
	 * Set parameters to database
	 * @param session
	 * @return ContentValues
	 */
	private static ContentValues bindContentValues(Session session) {
		// _ID is left out, so an insert gets a new key and an update leaves existing keys as they
		// are.
		ContentValues values = new ContentValues();
		values.put(COLUMN_ACTIVE_TIME, session.getActiveTime());
		values.put(COLUMN_BEGIN_TIME, session.getBeginTimeStamp());
		values.put(COLUMN_END_TIME, session.getEndTimeStamp());
		values.put(COLUMN_RECOMMENDATION, session.getmRecommendation());	
		values.put(COLUMN_RECOMMENDATION_APPLIED, session.isRecommendationApplied());
		values.put(COLUMN_RECOMMENDATION_CHANGED, session.isRecommendationWithChanges());

		return values;
	}

	/**
	 * Return session stored in database
	 * @param database
	 * @return Session
	 */
	public static Session getSessionInstance(SQLiteDatabase database) {
		
		// Returns null when the table is empty; with no ORDER BY, the row taken is whichever the
		// cursor yields first.
		Session session = null;
		final Cursor cursor = database
				.rawQuery("SELECT * FROM " + SessionTable.NAME, null);
		if (cursor.moveToFirst()) {
			session = fromCursor(cursor);
		}
		cursor.close();
		return session;
	}

	public static String getSessionString(SQLiteDatabase db, String userName){
		
		// Needs a stored session, since theSession is dereferenced without a null check. The same
		// begin timestamp feeds both the start time and the date.
		Session theSession = getSessionInstance(db);
		String activeTime = getActiveTimeString(theSession.getActiveTime()); 
		String startTime = getTimeString(theSession.getBeginTimeStamp());
		String endTime = getTimeString(theSession.getEndTimeStamp());
		String date = getDateString(theSession.getBeginTimeStamp());
		String stringSession =  TherapyApplication.getInstance().
				getString(R.string.session_time, userName, startTime, endTime, activeTime, date);
		return stringSession;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTimeString(long sec)
	{
		// sec is passed to setTimeInMillis, so it is epoch milliseconds, shown in the default time
		// zone. The device's 24-hour setting picks "HH:mm" (e.g. 14:05) or "hh:mm a" (02:05 plus
		// the locale's PM marker).
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sec);

		if (DateFormat.is24HourFormat(TherapyApplication.getInstance())) {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", AppUtil.getCurrentLocale());
			return simpleDateFormat.format(calendar.getTime());
		} else {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", AppUtil.getCurrentLocale());
			return simpleDateFormat.format(calendar.getTime());
		}
	}

	public static String getActiveTimeString(long sec)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sec);

		// Treats the duration as an instant after the epoch and formats it in GMT, so no zone
		// offset shifts it: 3,723,000 ms gives 01:02:03. Hours wrap at 24, so 90,000,000 ms (25
		// hours) prints 01:00:00.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss",AppUtil.getCurrentLocale());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
		String activeTime = simpleDateFormat.format(calendar.getTime());
		return activeTime;
	}

	public static String getDateString(long sec)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sec);

		// Prints the day, the full month name and a four-digit year in the current locale and the
		// default time zone.
		String dayOfTheWeek = new SimpleDateFormat("dd MMMM yyyy", AppUtil.getCurrentLocale()).format(calendar.getTime());
		return dayOfTheWeek;
	}



	/**
	 * Set data to Session instance
	 * @param cursor
	 * @return Session
	 */
	public static Session fromCursor(Cursor cursor) {
		Session instance = new Session();
		
		// Columns are looked up by name, so the cursor must sit on a row with all six data
		// columns, as SELECT * gives; setmRecommendation strips the stored text again as it is
		// read.
		instance.setActiveTime(cursor.getLong(cursor
				.getColumnIndex(SessionTable.COLUMN_ACTIVE_TIME)));
		instance.setBeginTimeStamp(cursor.getLong(cursor
				.getColumnIndex(SessionTable.COLUMN_BEGIN_TIME)));
		instance.setEndTimeStamp(cursor.getLong(cursor
				.getColumnIndex(SessionTable.COLUMN_END_TIME)));
		instance.setmRecommendation(cursor.getString(cursor
				.getColumnIndex(SessionTable.COLUMN_RECOMMENDATION)));
		instance.setRecommendationApplied(cursor.getLong(cursor
				.getColumnIndex(SessionTable.COLUMN_RECOMMENDATION_APPLIED)) == 1);
		instance.setRecommendationWithChanges(cursor.getLong(cursor
				.getColumnIndex(SessionTable.COLUMN_RECOMMENDATION_CHANGED)) == 1);
		return instance;
	}
}
