/*
 * Starts, extends and clears the stored session through SessionTable. createCurrentSession inserts
 * a row with zero active time and the begin time set to now. saveActiveTime adds to the active
 * time and stamps the end time, and deleteSession removes every row.
 */
package com.zennedex.therappylib.util.session;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class SessionUtil {

	private static final String TAG = "SessionUtil";

	public static void deleteSession(SQLiteDatabase db) {
		SessionTable.deleteAll(db);
	}
	
	public static void saveActiveTime(SQLiteDatabase database, long timeToSave){
		Session session = SessionTable.getSessionInstance(database);
		
		// With no stored session, the time is dropped.
		if (session == null) {
			return;
		}
		final Date now = new Date();
		session.setActiveTime(session.getActiveTime() + timeToSave);
		session.setEndTimeStamp(now.getTime());
		SessionTable.update(database, session);

	}
	
	public static void createCurrentSession(SQLiteDatabase database){
		Session session = new Session();
		long activeTime = 0;
		session.setActiveTime(activeTime);
		Date date = new Date();
		session.setBeginTimeStamp(date.getTime());
		SessionTable.insert(database, session);
	}
}
