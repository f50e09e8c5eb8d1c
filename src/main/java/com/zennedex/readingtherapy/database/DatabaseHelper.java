/*
 * Opens and versions the app's SQLite file, handing table creation and migration to the static
 * table classes and then to an optional listener. On upgrade, category rows are read before any
 * table migrates, so the listener receives their pre-upgrade names, flags and ids even if the
 * migrations change them. Every writable handle it returns has foreign key enforcement switched
 * on, which the word table's cascading delete depends on.
 */
package com.zennedex.readingtherapy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennedex.therappylib.database.CategoryUpdate;
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable;
import com.zennedex.therappylib.util.session.SessionTable;

import java.util.ArrayList;

/*
 * Local database holding all words, categories and training sessions and associated data 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 9;
	public static final String DATABASE_NAME = "rt_data.db";

	/**
	 * Null when the one-argument constructor is used, in which case onCreate and onUpgrade run
	 * only the table steps.
	 */
	private OnDatabaseUpgradeListener mListener;

	public DatabaseHelper(Context context, OnDatabaseUpgradeListener listener) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mListener = listener;
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		WordTable.onCreate(db);
		CategoryTable.onCreate(db);
		SessionTable.onCreate(db);
		TrialTable.onCreate(db);
		MotivationPhrasesTable.onCreate(db);

		if (mListener != null) {
			mListener.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<CategoryUpdate> categoryData = new ArrayList<>();

		// fetch categories data
		Cursor cursor = db.rawQuery("SELECT * FROM category ORDER BY _id", null);
		// Never changed, so the motivation phrases flag below is true exactly when upgrading from
		// a version below 4.
		boolean selected = true;
		while (cursor.moveToNext()) {
			int index = cursor.getColumnIndex("selected");
			// A category table without a selected column yields no rows, which leaves the listener
			// an empty list.
			if (-1 == index) continue;
			categoryData
					.add(new CategoryUpdate(cursor.getString(cursor.getColumnIndex("name")),
							cursor.getInt(cursor.getColumnIndex("custom")) != 0,
							cursor.getInt(cursor.getColumnIndex("selected")) != 0,
							cursor.getInt(cursor.getColumnIndex("_id"))));
		}
		cursor.close();

		// perform main table onUpgrade operations before calling listener's method
		WordTable.onUpgrade(db, oldVersion, newVersion);
		CategoryTable.onUpgrade(db, oldVersion, newVersion);
		SessionTable.onUpgrade(db, oldVersion, newVersion);
		TrialTable.onUpgrade(db, oldVersion, newVersion);
		MotivationPhrasesTable.onUpgrade(db, selected && oldVersion < 4);

		if (mListener != null) {
			mListener.onUpgrade(db, oldVersion, newVersion, categoryData);
		}

	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// Run on every call because SQLite keeps foreign key enforcement per connection and off by
		// default; without it, deleting a category would not cascade to its words.
		db.execSQL("PRAGMA foreign_keys = ON;");
		return db;
	}

	/*
	 * Custom listeners executed on database creation and upgrade
	 */
	public interface OnDatabaseUpgradeListener {
		public void onCreate(SQLiteDatabase db);

		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion, ArrayList<CategoryUpdate> categoryData);
	}
}
