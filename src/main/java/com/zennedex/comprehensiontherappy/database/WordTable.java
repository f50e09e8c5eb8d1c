/*
 * Manages the word table: its creation and migrations, inserts and updates from Word objects,
 * lookups by id, category or word text, and per-language selection flags. Language filtering
 * treats a null language as matching any language, so the selection query and updates cover words
 * with no language plus those whose language equals PrefUtil.getLanguage. selectWordsSelection
 * reads the selected column and updateSelection rewrites it. Methods that return a Cursor leave
 * closing it to the caller, and each row references a category id with cascading delete.
 */
package com.zennedex.comprehensiontherappy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennedex.comprehensiontherappy.database.model.Word;
import com.zennedex.comprehensiontherappy.util.PrefUtil;

public class WordTable {

	/**
	 * Returns id, word, image and selected for words that have no language or match the bound
	 * language, sorted by word text with the Android UNICODE collation. The single placeholder is
	 * bound to PrefUtil.getLanguage.
	 */
	private static final String QUERY_SELECT_WORDS = "SELECT _id, "
			+ WordTable.COLUMN_WORD + ", " + WordTable.COLUMN_IMAGE + ", "
			+ WordTable.COLUMN_SELECTED + " FROM " + WordTable.NAME
			+ " WHERE ("
			+ WordTable.COLUMN_LANGUAGE + " IS NULL OR "+ WordTable.COLUMN_LANGUAGE + "=?)"
			+ " ORDER BY " + WordTable.COLUMN_WORD + " COLLATE UNICODE";

    /**
     * Joins word (w) with category (c), keeps only words whose category has custom = 1, and
     * exposes the category's type column under the name category, which the word table itself does
     * not have.
     */
    private static final String QUERY_BACKUP_WORDS = "SELECT w."
            + WordTable.COLUMN_WORD + ", w." + WordTable.COLUMN_IMAGE + ", w." + WordTable.COLUMN_KEYWORD + ", c."
            + "type as " + WordTable.COLUMN_CATEGORY + " FROM " + WordTable.NAME + " w, category c" +
            " WHERE c.custom=1 AND w." + WordTable.COLUMN_CATEGORY_ID + "=c._id";

	// Database table
	public static final String NAME = "word";

	public static final String COLUMN_POS_ID = "pos_id";
	public static final String COLUMN_CATEGORY_ID = "category_id";
	public static final String COLUMN_SUBCATEGORY = "subcategory";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_KEYWORD = "keyword";
	public static final String COLUMN_WORD = "word";
	public static final String COLUMN_INITIAL_PHONEME = "initial_phoneme";
	public static final String COLUMN_LITE = "lite";
	public static final String COLUMN_LITE_FOIL = "lite_foil";
	public static final String COLUMN_ALL_AGES = "all_ages";
	public static final String COLUMN_SELECTED = "selected";
	public static final String COLUMN_CUSTOM = "custom";
	public static final String COLUMN_LANGUAGE = "language";
	/**
	 * Used as a column alias in the backup query, not as a column of the word table.
	 */
	public static final String COLUMN_CATEGORY = "category";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "CREATE TABLE " + NAME + " (" +
			BaseColumns._ID + " INTEGER PRIMARY KEY," +
			COLUMN_POS_ID + " INTEGER," +
			COLUMN_CATEGORY_ID + " INTEGER," +
			COLUMN_SUBCATEGORY + " TEXT," +
			COLUMN_IMAGE + " TEXT," +
			COLUMN_KEYWORD + " TEXT," +
			COLUMN_WORD + " TEXT," +
			COLUMN_INITIAL_PHONEME + " TEXT," +
			COLUMN_LITE + " TEXT," +
			COLUMN_LITE_FOIL + " TEXT," +
			COLUMN_ALL_AGES + " TEXT," +
			" " + COLUMN_SELECTED + " INTEGER," +
			COLUMN_CUSTOM + " INTEGER," +
			COLUMN_LANGUAGE + " TEXT," +
			"FOREIGN KEY(" + COLUMN_CATEGORY_ID + ") REFERENCES category(_id)" +
			" ON DELETE CASCADE" +
			");";



	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Both steps can apply in order: a version-1 database gains the language column and then loses
	 * its non-custom words, while versions 2 to 6 only lose those words.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			onUpgradeToVersion2(db);
		}
        if (oldVersion < 7) {
            // Deletes rows whose custom value is 0; rows with custom 1 or a null custom value are
            // kept.
            db.delete(NAME, COLUMN_CUSTOM + " = 0", null);
        }
	}

	/**
	 * Adds the language column to the word table.
	 *
	 * @param db the database to migrate
	 */
	private static void onUpgradeToVersion2(SQLiteDatabase db) {
		// Add column
		db.execSQL("ALTER TABLE " + NAME +
				" ADD COLUMN " +
				COLUMN_LANGUAGE + "   TEXT");
	}

	/**
	 * Selected and custom are stored as 1 or 0, while lite, lite-foil and all-ages are put as Java
	 * booleans into TEXT columns. Returns the new row id, or -1 if the insert fails.
	 */
	public static long insert(SQLiteDatabase db, Word word) {
		ContentValues values = new ContentValues();

		values.put(COLUMN_POS_ID, word.getPosId());
		values.put(COLUMN_CATEGORY_ID, word.getCategoryId());
		values.put(COLUMN_SUBCATEGORY, word.getSubcategory());
		values.put(COLUMN_IMAGE, word.getImage());
		values.put(COLUMN_KEYWORD, word.getKeyword());
		values.put(COLUMN_WORD, word.getWord());
		values.put(COLUMN_INITIAL_PHONEME, word.getInitialPhoneme());
		values.put(COLUMN_LITE, word.isLite());
		values.put(COLUMN_LITE_FOIL, word.isLiteFoil());
		values.put(COLUMN_ALL_AGES, word.isAllAges());
		values.put(COLUMN_SELECTED, word.isSelected() ? 1 : 0);
		values.put(COLUMN_CUSTOM, word.isCustom() ? 1 : 0);
		values.put(COLUMN_LANGUAGE, word.getLanguage());
		return db.insert(NAME, null, values);
	}

	/**
	 * Create a {@link Word} from a database cursor.
	 */
	public static Word fromCursor(Cursor cursor) {
		// Lite, lite-foil and all-ages are not read back, so Words built here keep Word's default
		// values for them.
		Word word = new Word();
		word.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		word.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
		word.setCategoryId(cursor.getLong(cursor.getColumnIndex(COLUMN_CATEGORY_ID)));
		word.setSubcategory(cursor.getString(cursor.getColumnIndex(COLUMN_SUBCATEGORY)));
		word.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
		word.setKeyword(cursor.getString(cursor.getColumnIndex(COLUMN_KEYWORD)));
		word.setWord(cursor.getString(cursor.getColumnIndex(COLUMN_WORD)));
		word.setInitialPhoneme(cursor.getString(cursor.getColumnIndex(COLUMN_INITIAL_PHONEME)));
		word.setSelected(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTED)) == 1);
		word.setCustom(cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOM)) == 1);
		word.setLanguage(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
		return word;
	}

	/**
	 * The returned cursor stays open and must be closed by the caller.
	 */
	public static Cursor selectWordsSelection(Context context, SQLiteDatabase database) {
		return database.rawQuery(QUERY_SELECT_WORDS,
				new String[]{PrefUtil.getLanguage(context)});
	}

	/**
	 * ids is a comma-separated list of row ids placed verbatim inside IN (...). The first update
	 * marks those ids selected whatever their language; the second clears every other word whose
	 * language is null or current. Example with ids 4,9: rows 4 and 9 become 1, row 7 with a null
	 * language becomes 0, and row 12 in another language keeps its value.
	 */
	public static void updateSelection(Context context, SQLiteDatabase db, final String ids) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SELECTED, 1);
		db.update(NAME, values, BaseColumns._ID + " IN (" + ids + ")", null);
		values.put(COLUMN_SELECTED, 0);
		db.update(NAME, values, BaseColumns._ID + " NOT IN (" + ids + ") " +
				"AND ("+ WordTable.COLUMN_LANGUAGE + " IS NULL OR "+ WordTable.COLUMN_LANGUAGE + "=?)",
				new String[]{PrefUtil.getLanguage(context)});
	}

	/**
	 * Returns every column of all words in the category, whatever their language; the caller
	 * closes the cursor.
	 */
	public static Cursor selectCategoryWords(SQLiteDatabase database, long categoryId) {
		return database.query(NAME, null,
				COLUMN_CATEGORY_ID + "=?",
				new String[]{Long.toString(categoryId)}, null, null, null);
	}

	public static void delete(SQLiteDatabase db, long id) {
		db.delete(NAME, BaseColumns._ID + "=?", new String[]{Long.toString(id)});
	}

	/**
	 * Removes every word whose category id matches, whatever its language or custom flag.
	 */
	public static void deleteAll(SQLiteDatabase db, long categroyId) {
		db.delete(NAME, COLUMN_CATEGORY_ID + "=?", new String[]{Long.toString(categroyId)});
	}

	/**
	 * Returns null when no row has this id; the cursor is closed before returning.
	 */
	public static Word getWord(SQLiteDatabase database, long wordId) {
		Cursor cursor = database.query(NAME, null,
				BaseColumns._ID + "=?",
				new String[]{Long.toString(wordId)}, null, null, null);
		Word word = null;
		if (cursor.moveToFirst()) {
			word = fromCursor(cursor);
		}
		cursor.close();
		return word;
	}

	/**
	 * Custom and language are not written, so they keep their stored values; the row is matched by
	 * word.getId().
	 */
	public static void update(SQLiteDatabase db, Word word) {
		ContentValues values = new ContentValues();

		values.put(COLUMN_POS_ID, word.getPosId());
		values.put(COLUMN_CATEGORY_ID, word.getCategoryId());
		values.put(COLUMN_SUBCATEGORY, word.getSubcategory());
		values.put(COLUMN_IMAGE, word.getImage());
		values.put(COLUMN_KEYWORD, word.getKeyword());
		values.put(COLUMN_WORD, word.getWord());
		values.put(COLUMN_INITIAL_PHONEME, word.getInitialPhoneme());
		values.put(COLUMN_LITE, word.isLite());
		values.put(COLUMN_LITE_FOIL, word.isLiteFoil());
		values.put(COLUMN_ALL_AGES, word.isAllAges());
		values.put(COLUMN_SELECTED, word.isSelected() ? 1 : 0);

		db.update(NAME, values,
				BaseColumns._ID + "=?",
				new String[]{Long.toString(word.getId())});
	}

	/**
	 * Matches the word text exactly within the category and fetches only the id column, since only
	 * the row count is needed.
	 */
	public static boolean isWordExist(SQLiteDatabase db, String word, long categoryId) {
		Cursor cursor = db.query(NAME,
				new String[]{BaseColumns._ID},
				COLUMN_WORD + "=?" + " AND " + COLUMN_CATEGORY_ID + "=?",
				new String[]{word, Long.toString(categoryId)}, null, null, null);

		boolean result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}

    /**
     * Rows come from QUERY_BACKUP_WORDS, so only words in custom categories are included; the
     * caller closes the cursor.
     */
    public static Cursor selectWordsForBackup(SQLiteDatabase db) {
        return db.rawQuery(QUERY_BACKUP_WORDS, null);
    }

	/**
	 * Reads from the cursor's current row; the cursor must include the category_id column.
	 */
	public static long getIdCategory(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex(WordTable.COLUMN_CATEGORY_ID));
	}
}
