/*
 * Fills and migrates the word-therapy SQLite database from bundled CSV resources. start opens the
 * database through DatabaseHelper with this object as its listener. onCreate imports five
 * per-language word lists and the motivational phrases in one transaction, then picks a default
 * language. onUpgrade runs every migration step above the stored version in ascending order. Each
 * CSV line yields a category row, created once per distinct name through mCategoryMap, and a word
 * row pointing at it. Subclasses change the result only through onBeforeImportDatabase and
 * onImportWord.
 */
package com.zennedex.writingtherapy.database.importer

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import au.com.bytecode.opencsv.CSVReader

import com.zennedex.therappylib.database.CategoryUpdate
import com.zennedex.therappylib.database.DatabaseImporterBase
import com.zennedex.therappylib.util.Log
import com.zennedex.writingtherapy.R
import com.zennedex.writingtherapy.database.CategoryTable
import com.zennedex.writingtherapy.database.DatabaseHelper
import com.zennedex.writingtherapy.database.WordTable
import com.zennedex.writingtherapy.database.model.Category
import com.zennedex.writingtherapy.database.model.Word
import com.zennedex.writingtherapy.database.upgrade.UpgradeTo8
import com.zennedex.writingtherapy.util.PrefUtil

import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.util.Locale

abstract class DatabaseImporter(private val applicationContext: Context, private val motivationalPhrasesImporter: MotivationalPhrasesImporter) : DatabaseImporterBase, DatabaseHelper.OnDatabaseUpgradeListener {

    /**
     * Maps category name to inserted row id. It is shared by all five language files of one
     * import, so a name used in several languages gets a single row. It is cleared before the
     * version 7 and 8 steps so names are looked up and inserted afresh.
     */
    private var mCategoryMap: MutableMap<String, Long?> = mutableMapOf()

    /**
     * Category states handed in by onUpgrade; only reImportCategories reads them.
     */
    private var mPrevSelected = ArrayList<CategoryUpdate>()

    override fun start() {
        // Opening the writable database and closing it at once is what gives the helper, which
        // receives this object as listener, the chance to create or upgrade the schema; no
        // database handle is kept.
        val dbHelper: DatabaseHelper = DatabaseHelper(applicationContext, this)
        dbHelper.writableDatabase.close()
        dbHelper.close()
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Words, categories and phrases are written in one transaction; setTransactionSuccessful
        // must come before endTransaction, or everything is rolled back.
        db.beginTransaction()
        onBeforeImportDatabase(db)
        importWords(db)
        motivationalPhrasesImporter.import(db)
        db.setTransactionSuccessful()
        db.endTransaction()

        // It writes a preference rather than a table row, so it sits outside the transaction.
        setCurrentLanguage()
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int, idList: ArrayList<CategoryUpdate>) {
        // Steps are cumulative: each check runs for every older version. A database at version 5
        // therefore passes through the 6, 7, 8 and 10 steps, plus step 9 for the lite importer.
        mPrevSelected = idList

        /** migrate to version 4 */
        if (oldVersion < 4)
            updateToVersion4(db)
        /** migrate to version 6 */
        if (oldVersion < 6)
            reImportCategories(db)
        /** migrate to version 7 */
        if (oldVersion < 7) {
            // Custom categories are saved and the category table is rebuilt. Built-in words and
            // categories are then re-imported, and the saved custom categories are inserted again
            // afterwards. Clearing the map first makes every built-in name get a new row.
            mCategoryMap.clear()
            var list: ArrayList<Category> = reImportCategoriesVer7(db)
            reImportWords(db)

            for (category in list)
                CategoryTable.insert(db, category)
        }
        /** migrate to version 8 */
        if (oldVersion < 8) {
            mCategoryMap.clear()
            UpgradeTo8.onUpgradeTo8(db, this)
        }
        /** migrate to version 9 */
        if (oldVersion < 9 && this is LiteDatabaseImporter) {
            bindTrialCategory(db)
        }
        /** migrate to version 10 */
        if (oldVersion < 10) {
            reImportRefrigerator(db)
        }
    }

    override fun reImportWords(db: SQLiteDatabase) {
        // Only rows with custom=0 are deleted, so user-made words and categories survive the
        // re-import; in onUpgrade the map is cleared before this runs.
        db.delete("word", "custom=0", null)
        db.delete("category", "custom=0", null)
        importWords(db)
    }

    /**
     * Hook run inside the transaction before any words are imported; empty here.
     */
    protected open fun onBeforeImportDatabase(db: SQLiteDatabase?) {}

    /**
     * Hook called for each parsed word; the base version just inserts it.
     */
    protected open fun onImportWord(db: SQLiteDatabase?, word: Word?) {
        WordTable.insert(db, word)
    }

    /**
     * Derives the stored language from the device locale. en_US stores nothing. en_GB stores 'uk'
     * and then still reaches the list check below. Any other code is stored only if
     * wt_settings_language_list_values contains it: de_DE stores 'de' when 'de' is listed, and an
     * unlisted code leaves the preference untouched.
     */
    private fun setCurrentLanguage() {
        val systemLanguage = Locale.getDefault().language

        //read possible languages
        val possibleLanguages = applicationContext.resources.getStringArray(R.array.wt_settings_language_list_values)

        if ("en" == systemLanguage) {
            if (Locale.getDefault().country == "US") {
                //do nothing, already the default
                return
            } else if (Locale.getDefault().country == "GB") {
                //set the default as string value, not as language ("en"), to distinguish from us language
                PrefUtil.setLanguage(applicationContext, "uk")
            }
        }

        if (!possibleLanguages.toList().contains(systemLanguage)) {
            return
        }

        //else store the systemLanguage as default
        PrefUtil.setLanguage(applicationContext, systemLanguage)
    }

    /**
     * Fill the database (tables word and category)
     */
    fun importWords(db: SQLiteDatabase) {
        // Order matters for categories: the first file to use a name creates its row, and later
        // files reuse that id from mCategoryMap. US English is tagged 'us' and British English
        // 'uk'.
        importDatabase(db, R.raw.wtdata, "us")
        importDatabase(db, R.raw.wtdata_de, "de")
        importDatabase(db, R.raw.wtdata_es, "es")
        importDatabase(db, R.raw.wtdata_fr, "fr")
        importDatabase(db, R.raw.wtdata_uk, "uk")
    }

    /**
     * An IOException is logged and the remaining files still import; rows already written from
     * this file stay, and the stream is closed after the attempt.
     */
    private fun importDatabase(db: SQLiteDatabase, csvResId: Int, language: String) {
        val inputStream = applicationContext.resources.openRawResource(csvResId)
        try {
            importFromCsv(db, InputStreamReader(inputStream), language)
        } catch (e: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", e)
        }

        try {
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun importFromCsv(db: SQLiteDatabase, reader: Reader, language: String) {
        Log.d(TAG, "Import DB from CSV START")

        val csvReader = CSVReader(reader)
        // The first row is a header and is skipped; readNext returns null once input ends.
        csvReader.readNext() // ignore header

        var nextLine = csvReader.readNext()
        while (nextLine != null) {
            importCategory(db, nextLine)
            importWord(db, nextLine, language)
            nextLine = csvReader.readNext()
        }

        Log.d(TAG, "Import DB from CSV END")
    }

    private fun importCategory(db: SQLiteDatabase, csvLine: Array<String>) {
        val categoryString = csvLine[CSV_COLUMN_CATEGORY]
        // A name seen earlier, in this file or an earlier language file, is not inserted again.
        if (mCategoryMap.containsKey(categoryString))
            return

        val category = Category(categoryString)
        val categoryId = CategoryTable.insert(db, category)
        mCategoryMap.put(categoryString, categoryId)
    }

    private fun importWord(db: SQLiteDatabase, csvLine: Array<String>, language: String) {
        val categoryIdKey = csvLine[CSV_COLUMN_CATEGORY]
        // The !! relies on importCategory having run for the same line just before, so the key is
        // present.
        val categoryId = mCategoryMap[categoryIdKey]!!

        val word = Word(categoryId)
        word.subcategory = csvLine[CSV_COLUMN_SUBCATEGORY]
        word.image = csvLine[CSV_COLUMN_IMAGE]
        // An empty keyword column is stored as null.
        word.keyword = csvLine[CSV_COLUMN_KEYWORD].ifEmpty { null }
        word.word = csvLine[CSV_COLUMN_WORD]
        // Must be an integer string; otherwise toInt throws NumberFormatException, which
        // importDatabase does not catch.
        word.length = csvLine[CSV_COLUMN_LENGTH].toInt()
        // These flags accept 'y' or 'yes' in any letter case.
        word.isLite = parseCsvBool(csvLine[CSV_COLUMN_LITE])
        word.isAllAges = parseCsvBool(csvLine[CSV_COLUMN_ALL_AGES])
        word.language = language
        // Every imported word starts selected.
        word.isSelected = true

        onImportWord(db, word)
    }

    /**
     * used when upgrading to db version 7
     */
    private fun reImportCategoriesVer7(db: SQLiteDatabase): ArrayList<Category> {
        // Only custom categories are read back before the table is dropped and recreated empty;
        // built-in categories come back through reImportWords.
        val arrayList = ArrayList<Category>()
        val cursor = CategoryTable.queryAllCustom(db)
        while (cursor.moveToNext()) {
            val category = CategoryTable.fromCursor(cursor)
            arrayList.add(category)
        }
        cursor.close()

        CategoryTable.dropTable(db)
        CategoryTable.onCreate(db)

        return arrayList
    }

    /**
     * used when upgrading to db version 6
     */
    private fun reImportCategories(db: SQLiteDatabase) {

        // Builds one category per entry passed to onUpgrade, copying the single old isSelected
        // flag into all four selection flags.
        for (category in mPrevSelected) {
            val newCat = Category(category.name)
            val selected = category.isSelected
            newCat.setSelectedFill(selected)
            newCat.setSelectedCopy(selected)
            newCat.setSelectedSee(selected)
            newCat.setSelectedHear(selected)
            newCat.setCustom(category.isCustom)
            CategoryTable.insert(db, newCat)
        }
    }

    private fun updateToVersion4(db: SQLiteDatabase) {
        // Version 4 adds the motivational phrases in their own transaction, after the same
        // pre-import hook as onCreate.
        db.beginTransaction()
        onBeforeImportDatabase(db)
        motivationalPhrasesImporter.import(db)
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    private fun reImportRefrigerator(db: SQLiteDatabase) {
        val values = ContentValues()
        // Rewrites British rows with keyword 'refrigerator' to 'fridge'; the length 6 is the
        // letter count of the new word.
        values.put("word", "fridge")
        values.put("length", 6)
        db.update("word", values, getRefrigeratorWord(), null)
    }

    private fun getRefrigeratorWord(): String {
        return "language='uk' AND keyword= 'refrigerator'"
    }

    private companion object {
        const val TAG = "DatabaseImporter"
        /**
         * Zero-based column indexes of each word CSV line.
         */
        const val CSV_COLUMN_POS = 0
        const val CSV_COLUMN_CATEGORY = 1
        const val CSV_COLUMN_SUBCATEGORY = 2
        const val CSV_COLUMN_IMAGE = 3
        const val CSV_COLUMN_KEYWORD = 4
        const val CSV_COLUMN_WORD = 5
        const val CSV_COLUMN_LENGTH = 6
        const val CSV_COLUMN_LITE = 7
        const val CSV_COLUMN_ALL_AGES = 8
    }
}
