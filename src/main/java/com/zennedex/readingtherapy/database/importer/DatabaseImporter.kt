package com.zennedex.readingtherapy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.annotation.RawRes

import au.com.bytecode.opencsv.CSVReader

import com.zennedex.readingtherapy.R
import com.zennedex.readingtherapy.database.CategoryTable
import com.zennedex.readingtherapy.database.DatabaseHelper
import com.zennedex.readingtherapy.database.WordTable
import com.zennedex.readingtherapy.database.model.Category
import com.zennedex.readingtherapy.database.model.Word
import com.zennedex.readingtherapy.util.PrefUtil
import com.zennedex.therappylib.database.CategoryUpdate
import com.zennedex.therappylib.database.DatabaseImporterBase
import com.zennedex.therappylib.util.Log

import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.util.Locale

/**
 * Abstract database feeds DB with data contained in csv file
 *
 *
 * Note: text fields in db contains comas and to avoid conflicts with csv delimiters they
 * were separated by "|". So while fetching data, all "|" should be replaced with ',' to make text
 * visible for user
 */
abstract class DatabaseImporter(
    applicationContext: Context,
    private val motivationalPhrasesImporter: MotivationalPhrasesImporter
) : DatabaseImporterBase, DatabaseHelper.OnDatabaseUpgradeListener {

    /**
     * Maps each category name to its row id, in insertion order. importWord needs every word's
     * category to be present here first.
     */
    private val categoryMap: MutableMap<String, Long> = LinkedHashMap()
    private val applicationContext = applicationContext
    /**
     * Categories handed over by onUpgrade, used to restore selection by name. It stays empty on a
     * fresh create.
     */
    private var mPrevSelected = ArrayList<CategoryUpdate>()

    override fun start() {
        // Opening the writable database is what runs the helper's create or upgrade path, which
        // calls back into this listener. Only that side effect is needed, so the database is
        // closed straight away.
        val helper = DatabaseHelper(applicationContext, this)
        with(helper) {
            writableDatabase.close()
            close()
        }
    }

    override fun onCreate(database: SQLiteDatabase) {
        // Categories, words and phrases go in as one transaction. setCurrentLanguage runs only
        // after it has ended.
        database.beginTransaction()
        onBeforeImportDatabase(database)
        importWords(database)
        motivationalPhrasesImporter.import(database)
        database.setTransactionSuccessful()
        database.endTransaction()
        setCurrentLanguage()
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int, selected: ArrayList<CategoryUpdate>) {
        // This must be set first because reImportCategories and importCategory read it.
        mPrevSelected = selected
        // The checks add up, so an old version runs every step it is behind on, in this order.
        // Below 6, categories are reinserted from the saved list. From 6 to 8, existing categories
        // are only rebound. From 9 up, nothing runs.
        if (oldVersion < 2) onUpgradeToVersion2(database)
        if (oldVersion < 4) importMotivationsAll(database)
        if (oldVersion < 6) {
            reImportCategories(database)
            if (oldVersion >= 2) importWords(database)
        } else if (oldVersion < 9) {
            bindCategoriesMap(database)
            importWords(database)
        }
    }

    /**
     * Place for logic overriding
     * @param database writable database
     */
    protected open fun onBeforeImportDatabase(database: SQLiteDatabase) {
        // noop
    }

    /**
     * Import word to database.
     * @param database writable database
     */
    protected open fun onImportWord(database: SQLiteDatabase, word: Word) {
        WordTable.insert(database, word)
    }

    //**********************************************************************************************
    //                                   Private functions
    //**********************************************************************************************

    /**
     * Sets language depends on current locale.
     * If there is proper scheme exists and set locale is not colliding with set language, scheme
     * will be loaded to prefrenences
     */
    private fun setCurrentLanguage() {
        // en_US returns and leaves the stored language untouched. en_GB stores "uk". Any language
        // code is stored only if it is in rt_settings_language_list_values.
        val locale = Locale.getDefault()
        val language = locale.language
        val languages = applicationContext.resources.getStringArray(R.array.rt_settings_language_list_values)

        if (language == "en") {
            if (Locale.getDefault().country == "US") {
                return
            } else if (Locale.getDefault().country == "GB") {
                PrefUtil.setLanguage(applicationContext!!, "uk")
            }
        }

        if (!languages.contains(language)) return
        PrefUtil.setLanguage(applicationContext!!, language)
    }

    private fun importWords(db: SQLiteDatabase) {
        // categoryMap is shared across files, so a category name already seen in an earlier
        // language reuses that id.
        importDatabase(db, R.raw.readingdatabase, "us")
        importDatabase(db, R.raw.readingdatabase_de, "de")
        importDatabase(db, R.raw.readingdatabase_es, "es")
        importDatabase(db, R.raw.readingdatabase_fr, "fr")
        importDatabase(db, R.raw.readingdatabase_uk, "uk")
    }


    /**
     * Importing default database to database. This database is filled with categories and
     * then with words. All data are collected from csv files inside raw resources.
     * @param db writable or readable database
     */
    private fun importDatabase(db: SQLiteDatabase, @RawRes csvRes: Int, language: String) {
        // An IOException is logged rather than rethrown, so the remaining files still import.
        val `is` = applicationContext!!.resources.openRawResource(csvRes)

        try {
            importFromCsv(db, InputStreamReader(`is`), language)
        } catch (e: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", e)
        }

        try {
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Import whole database (categories and words) to specified database.
     * @param db writable database
     * @param input reader of the csv file
     */
    private fun importFromCsv(db: SQLiteDatabase, input: Reader, language: String) {
        Log.d(TAG, "Import DB from CSV START")
        val csvReader = CSVReader(input)
        var nextLine: Array<String>? // String[] is a line from csv
        nextLine = csvReader.readNext() // Skip header

        // Reads the next row into nextLine and stops at null (end of input). The category is
        // imported before the word because the word looks up its id.
        while ({nextLine = csvReader.readNext(); nextLine}() != null) {
            importCategory(db, nextLine!!)
            importWord(db, nextLine!!, language)
        }

        Log.d(TAG, "Import DB from CSV END")
    }

    /**
     * Import category with given name. Proper id is saved and id - name mapping is created inside
     * categoryMap so words can be easily populated to correct categories
     * @param db writable database
     * @param csvLine line with category headlines
     */
    private fun importCategory(db: SQLiteDatabase, csvLine: Array<String>) {
        val categoryName = csvLine[CSV_COLUMN_CATEGORY]

        // A category is inserted once per name in this run, and later rows reuse its id.
        if (categoryMap.containsKey(categoryName)) {
            return
        }

        val category = Category(categoryName)
        // if that is a re-import check if it was previously selected
        val selectedWithSameCategory = mPrevSelected.firstOrNull {it.name == categoryName}
        // if selected with same category - restore selected field
        val selected = selectedWithSameCategory != null
        category.selectedPhraseCompl = selected
        category.selectedPhraseMatch = selected
        category.selectedSentenceCompl = selected
        category.selectedSentenceMatch = selected

        val id = CategoryTable.insert(db, category)
        categoryMap[categoryName] = id
    }

    /**
     * Import words from given line to given category.
     * @param db writable database
     * @param csvLine line with words
     */
    private fun importWord(db: SQLiteDatabase, csvLine: Array<String>, language: String) {
        val categoryName = csvLine[CSV_COLUMN_CATEGORY]
        // This throws if the category was never inserted or bound. importFromCsv always calls
        // importCategory first.
        val categoryId = categoryMap[categoryName]!!
        val word = Word(categoryId)
        with (word) {
            image = csvLine[CSV_COLUMN_IMAGE]
            type = csvLine[CSV_COLUMN_TYPE].toInt()
            // Only "y" or "yes", in any case, count as true.
            lite = csvLine[CSV_COLUMN_LITE].parseCsvBool()
            allAges = csvLine[CSV_COLUMN_ALL_AGES].parseCsvBool()

            // "|" in text fields stands for a comma and is turned back into one.
            stimulusText = csvLine[CSV_COLUMN_STIMULUS_TEXT].processCsvText()
            correctText = csvLine[CSV_COLUMN_CORRECT_TEXT].processCsvText()
            option1 = csvLine[CSV_COLUMN_OPTION_1].processCsvText()
            option2 = csvLine[CSV_COLUMN_OPTION_2].processCsvText()
            option3 = csvLine[CSV_COLUMN_OPTION_3].processCsvText()

            // import new columns if they exists in given update version
            if (csvLine.size >= 12) {
                combine = csvLine[CSV_COLUMN_COMBINE].parseCsvBool()
                combineLowerCase = csvLine[CSV_COLUMN_COMBINE_LOWER_CASE].parseCsvBool()
            }
            selected = true
            this.language = language
        }

        onImportWord(db, word)
    }

    /**
     * Bind category name with category id - will be used with word importing
     */
    private fun bindCategoriesMap(db: SQLiteDatabase) {
        // Only categories returned by queryAllDefault are mapped. Words naming any other category
        // fail the lookup in importWord.
        val rtCategories = CategoryTable.queryAllDefault(db)
        for (category in rtCategories) {
            categoryMap[category.name] = category.id
        }
    }

    /**
     * Re import category after DB upgrade with preserve their previous state and custom categories
     */
    private fun reImportCategories(db: SQLiteDatabase) {
        for (categoryUpdate in mPrevSelected) {
            val category = Category(categoryUpdate.name)
            val selected = categoryUpdate.isSelected()
            category.apply {
                // The saved id and custom flag are kept, so the map points at the same id as
                // before the upgrade.
                id = categoryUpdate.catId.toLong()
                selectedPhraseCompl = selected
                selectedPhraseMatch = selected
                selectedSentenceCompl = selected
                selectedSentenceMatch = selected
                custom = categoryUpdate.isCustom()
            }
            categoryMap[category.name] = category.id

            CategoryTable.insert(db, category)
        }
    }

    /**
     * Import all motivational phrases (version 4 db upgrade)
     */
    private fun importMotivationsAll(db: SQLiteDatabase) {
        db.beginTransaction()
        motivationalPhrasesImporter.import(db)
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Doing upgrade from DB version 1 to 2
     * Clear old word database, and import whole database once again
     */
    private fun onUpgradeToVersion2(db: SQLiteDatabase) {
        // Only rows with custom = 1 survive. Under SQL rules, rows whose custom is NULL also fail
        // this test and are kept. The deletes run before and outside the transaction.
        db.delete("word", "custom!=1", null)
        db.delete("category", "custom!=1", null)
        db.beginTransaction()
        onBeforeImportDatabase(db)
        importDatabase(db, R.raw.readingdatabase, "us")
        importDatabase(db, R.raw.readingdatabase_de, "de")
        importDatabase(db, R.raw.readingdatabase_es, "es")
        importDatabase(db, R.raw.readingdatabase_fr, "fr")
        importDatabase(db, R.raw.readingdatabase_uk, "uk")
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    private companion object {
        const val TAG = "DatabaseImporter"

        /**
         * Column positions in the reading CSV files, zero-based. The last two are optional.
         */
        const val CSV_COLUMN_TYPE = 0
        const val CSV_COLUMN_LITE = 1
        const val CSV_COLUMN_IMAGE = 2
        const val CSV_COLUMN_STIMULUS_TEXT = 3
        const val CSV_COLUMN_CORRECT_TEXT = 4
        const val CSV_COLUMN_OPTION_1 = 5
        const val CSV_COLUMN_OPTION_2 = 6
        const val CSV_COLUMN_OPTION_3 = 7
        const val CSV_COLUMN_CATEGORY = 8
        const val CSV_COLUMN_ALL_AGES = 9
        const val CSV_COLUMN_COMBINE = 10
        const val CSV_COLUMN_COMBINE_LOWER_CASE = 11
    }

}
