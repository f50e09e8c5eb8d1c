/*
 * Fills the app's SQLite database from bundled CSV resources: categories, words and their
 * questions from five language files, then tests, motivational phrases and custom categories.
 * start only opens and closes a writable database through a DatabaseHelper that holds this object
 * as its listener; the import work itself lies in onCreate for a new database and onUpgrade for an
 * older one. Each CSV row goes through importCategory and then importWord, with mCategoryMap
 * carrying category name to row id so each word can find its category. Subclasses can hook
 * onBeforeImportDatabase and onImportWord; onBeforeImportDatabase must run before
 * importDatabaseCustom, which needs mCustomHelper.
 */
package com.zennedex.namingtherappy.database.importer

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.preference.PreferenceManager

import au.com.bytecode.opencsv.CSVReader

import com.zennedex.namingtherappy.R
import com.zennedex.namingtherappy.database.CategoryTable
import com.zennedex.namingtherappy.database.CustomDatabaseHelper
import com.zennedex.namingtherappy.database.DatabaseHelper
import com.zennedex.namingtherappy.database.QuestionTable
import com.zennedex.namingtherappy.database.WordTable
import com.zennedex.namingtherappy.database.model.Category
import com.zennedex.namingtherappy.database.model.Question
import com.zennedex.namingtherappy.database.model.Word
import com.zennedex.namingtherappy.utils.PrefUtils
import com.zennedex.namingtherappy.utils.UpdateUtil
import com.zennedex.therappylib.database.CategoryUpdate
import com.zennedex.therappylib.database.DatabaseImporterBase
import com.zennedex.therappylib.util.Log

import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.util.Locale

internal abstract class DatabaseImporter(private val applicationContext: Context,
                                         private val testImporter: TestImporter,
                                         private val motivationalPhrasesImporter: MotivationalPhrasesImporter)
    : DatabaseImporterBase, DatabaseHelper.OnDatabaseUpgradeListener {

    /**
     * Null until onBeforeImportDatabase creates it; importDatabaseCustom dereferences it with !!.
     */
    private var mCustomHelper: CustomDatabaseHelper? = null
    /**
     * Category name to row id, kept for the whole run, so a name that appears in several language
     * files or was restored by reImportCategories is inserted only once.
     */
    private var mCategoryMap: HashMap<String, Long> = HashMap()
    /**
     * Categories from before an upgrade; empty on a fresh create, so every imported category then
     * starts unselected.
     */
    private var mPrevSelected: ArrayList<CategoryUpdate> = ArrayList()
    /**
     * Replaced for each language file in importFromCsv; its keys are keyword_category strings.
     */
    private var customizeWordListMap: HashMap<String, Boolean>? = null

    override fun start() {
        val databaseHelper = DatabaseHelper(applicationContext, this)

        val database = databaseHelper.getWritableDatabase()
        database.close()

        databaseHelper.close()
    }

    /**
     * Everything up to the custom categories runs in one transaction; setCurrentLanguage only
     * writes preferences and runs after the transaction ends.
     */
    override fun onCreate(database: SQLiteDatabase) {
        database.beginTransaction()
        onBeforeImportDatabase(database)

        importWords(database)
        testImporter.import(database)
        motivationalPhrasesImporter.import(database)

        importDatabaseCustom(database)
        database.setTransactionSuccessful()
        database.endTransaction()

        setCurrentLanguage()
    }

    /**
     * Steps are cumulative by old version: from 1 all four run, from 4 the category and word
     * re-import and the fridge change run, and from 5 only the fridge change runs. A null idList
     * throws at the !! below.
     */
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int,
                           idList: ArrayList<CategoryUpdate>?) {
        Log.d(TAG, "onUpgradeDatabase")
        mPrevSelected = idList!!

        if (oldVersion < 2) {
            onUpgradeToVersion2(database!!)
        }

        if (oldVersion < 3) {
            importMotivationsAll(database!!)
        }

        if (oldVersion < 5) {
            // Restored categories enter mCategoryMap with their old ids first, so importWords does
            // not insert them again and links words to those ids.
            reImportCategories(database!!)
            importWords(database)
        }

        if (oldVersion < 6) {
            reImportRefrigerator(database!!)
        }
    }

    protected open fun onImportWord(database: SQLiteDatabase, word: Word): Long {
        return WordTable.insert(database, word)
    }

    protected open fun onBeforeImportDatabase(database: SQLiteDatabase) {
        mCustomHelper = CustomDatabaseHelper(mCategoryMap)
    }

    /**
     * US English leaves the preference untouched; British English stores "uk" and still goes on to
     * the list check. Any language code is stored only when it is one of
     * settings_language_list_values.
     */
    private fun setCurrentLanguage() {
        val language = Locale.getDefault().language
        val languages = applicationContext.resources.getStringArray(R.array.settings_language_list_values)
        if ("en" == language) {
            if ("US" == Locale.getDefault().country) {
                return
            } else if ("GB" == Locale.getDefault().country) {
                PrefUtils.setLanguage(applicationContext, "uk")
            }
        }

        val languagesList = languages.asList()
        if (!languagesList.contains(language)) return
        PrefUtils.setLanguage(applicationContext, language)
    }

    /**
     * An IOException from one file is logged and the stream is still closed, so onCreate goes on
     * with the next file.
     */
    private fun importDatabase(database: SQLiteDatabase, csvFile: Int, language: String) {
        val dbStream = applicationContext.resources.openRawResource(csvFile)
        try {
            val reader = InputStreamReader(dbStream)
            importFromCsv(database, reader, language)
        } catch (ex: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", ex)
        }

        try {
            dbStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The category is handled before the word on each row so that importWord's map lookup finds
     * its id.
     */
    private fun importFromCsv(database: SQLiteDatabase, source: Reader, language: String) {
        Log.d(TAG, "Import DB from CSV START")
        customizeWordListMap = UpdateUtil.deleteCustomizeWordListMap(applicationContext, language)

        val reader = CSVReader(source)
        // Skip header line
        reader.readNext()

        while (true) {
            val nextLine = reader.readNext() ?: break
            importCategory(database, nextLine)
            importWord(database, nextLine, language)
        }

        Log.d(TAG, "Import DB from CSV END")
    }

    private fun importCategory(database: SQLiteDatabase, csvLine: Array<String>) {
        val categoryName = csvLine[CSV_COLUMN_CATEGORY]
        if (mCategoryMap.containsKey(categoryName)) {
            return
        }
        val category = Category(categoryName)
        // A category that existed before the upgrade starts out selected
        var previouslySelected: Boolean? = null
        for (item in mPrevSelected) {
            if (item.name == categoryName) {
                previouslySelected = true
                break
            }
        }
        // Only the name is matched here, not the previous isSelected value, and one value sets all
        // three modes.
        val bool = previouslySelected ?: false
        category.isSelectedDescribe = bool
        category.isSelectedFlashcards = bool
        category.isSelectedPractice = bool
        category.setCustom(false)
        val categoryId = CategoryTable.insert(database, category)
        mCategoryMap.put(category.categoryName, categoryId)
    }

    private fun importWord(database: SQLiteDatabase, csvLine: Array<String>, language: String) {

        val categoryId = mCategoryMap[csvLine[CSV_COLUMN_CATEGORY]]!!

        val word = Word()
        word.category = categoryId
        word.keyWord = csvLine[CSV_COLUMN_KEYWORD].processCsvText()
        // The key pairs the processed keyword with the raw category cell, e.g. keyword "apple" in
        // category "Fruit" gives "apple_Fruit".
        val currentKeyWord = word.keyWord + "_" + csvLine[CSV_COLUMN_CATEGORY]
        val availableWord = isWordAvailable(currentKeyWord)

        word.name = csvLine[CSV_COLUMN_WORD].processCsvText()
        word.pos = csvLine[CSV_COLUMN_POS].processCsvText()
        word.subcategory = csvLine[CSV_COLUMN_SUBCATEGORY].processCsvText()
        word.image = csvLine[CSV_COLUMN_IMAGE].processCsvText()
        // A non-numeric cell throws NumberFormatException, which importDatabase does not catch.
        word.numSyllables = Integer.parseInt(csvLine[CSV_COLUMN_SYLLABLES])
        word.setLite(csvLine[CSV_COLUMN_LITE].parseCsvBool())
        word.setChildFirendly(csvLine[CSV_COLUMN_CHILD_FRIENDLY].parseCsvBool())
        word.setPractice(csvLine[CSV_COLUMN_PRACTICE].parseCsvBool())
        word.setFlashcards(csvLine[CSV_COLUMN_FLASHCARDS].parseCsvBool())
        word.setDescription(csvLine[CSV_COLUMN_DESCRIBE].parseCsvBool())
        word.setAvailable(availableWord)
        word.language = language

        val wordId = onImportWord(database, word)
        // Add Q & A for words
        val question = Question()
        question.wordId = wordId

        // Question cells start at index 17 and are optional: a row of 20 cells fills question1 to
        // question3 and leaves the rest unset.
        if (csvLine.size > CSV_COLUMN_Q_1) {
            question.question1 = csvLine[CSV_COLUMN_Q_1]
        }
        if (csvLine.size > CSV_COLUMN_Q_2) {
            question.question2 = csvLine[CSV_COLUMN_Q_2]
        }
        if (csvLine.size > CSV_COLUMN_Q_3) {
            question.question3 = csvLine[CSV_COLUMN_Q_3]
        }
        if (csvLine.size > CSV_COLUMN_Q_4) {
            question.question4 = csvLine[CSV_COLUMN_Q_4]
        }
        if (csvLine.size > CSV_COLUMN_Q_5) {
            question.question5 = csvLine[CSV_COLUMN_Q_5]
        }
        if (csvLine.size > CSV_COLUMN_Q_6) {
            question.question6 = csvLine[CSV_COLUMN_Q_6]
        }

        // No question row is written when the question reports itself empty.
        if (!question.isEmpty) {
            QuestionTable.insert(database, question)
        }
    }

    private fun isWordAvailable(word: String): Boolean {
        // A word is available unless the map holds false for its key; a missing map or missing key
        // means available.
        return customizeWordListMap?.get(word) ?: true
    }

    /**
     * The language tag stored on each word is "us" or "uk" for English, never "en".
     */
    private fun importWords(database: SQLiteDatabase) {
        importDatabase(database, R.raw.db_us, "us")
        importDatabase(database, R.raw.db_de, "de")
        importDatabase(database, R.raw.db_es, "es")
        importDatabase(database, R.raw.db_fr, "fr")
        importDatabase(database, R.raw.db_uk, "uk")
    }

    private fun importDatabaseCustom(database: SQLiteDatabase) {
        // import custom categories first
        mCustomHelper!!.importDatabaseCustomVer1(database)
        val config = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val categoriesSF: String? = config.getString("categories", null)
        if (categoriesSF != null) {
            // Brackets are stripped and the rest split on commas, dropping trailing empty pieces:
            // "[a,b]" gives a and b, "[]" gives no names, and "[a, b]" keeps the leading space of
            // " b".
            val categories = categoriesSF.replace("[\\[\\]]".toRegex(), "").split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            mCustomHelper!!.importCategories(database, categories)
        }
        // Runs after both custom imports, whether or not the preference existed.
        UpdateUtil.deleteAllOldCustomCategories(applicationContext)
    }

    //======================================================
    // update tool
    private fun reImportRefrigerator(database: SQLiteDatabase) {
        // Changes only the word text and syllable count of rows matching the British refrigerator
        // keyword; other columns are left as they are.
        val contentValues = ContentValues()
        contentValues.put("word", "fridge")
        contentValues.put("num_syllables", 1)
        database.update("Words", contentValues, getRefrigeratorWord(), null)
    }

    private fun getRefrigeratorWord(): String {
        return "language='uk' AND keyword= 'refrigerator'"
    }

    private fun onUpgradeToVersion2(database: SQLiteDatabase) {
    }

    private fun reImportCategories(database: SQLiteDatabase) {

        // Each previous category is inserted with its old id, selection state and custom flag, and
        // registered in mCategoryMap.
        for (item in mPrevSelected) {
            val category = Category(item.name)
            category.isSelectedDescribe = item.isSelected
            category.id = item.catId.toLong()
            category.isSelectedFlashcards = item.isSelected
            category.isSelectedPractice = item.isSelected
            category.setCustom(item.isCustom)
            mCategoryMap.put(category.categoryName, category.id)
            CategoryTable.insert(database, category)
        }
    }

    /**
     * Wraps the phrase import in its own transaction for the upgrade path, since onUpgrade opens
     * none.
     */
    private fun importMotivationsAll(database: SQLiteDatabase) {
        database.beginTransaction()

        motivationalPhrasesImporter.import(database)

        database.setTransactionSuccessful()
        database.endTransaction()
    }

    companion object {
        private const val TAG = "DatabaseImporter"
        private const val CSV_COLUMN_KEYWORD = 0
        private const val CSV_COLUMN_WORD = 1
        private const val CSV_COLUMN_POS = 2
        private const val CSV_COLUMN_CATEGORY = 3
        private const val CSV_COLUMN_SUBCATEGORY = 4
        private const val CSV_COLUMN_IMAGE = 5
        private const val CSV_COLUMN_SYLLABLES = 6
        private const val CSV_COLUMN_CHILD_FRIENDLY = 7
        private const val CSV_COLUMN_PRACTICE = 8
        private const val CSV_COLUMN_FLASHCARDS = 9
        private const val CSV_COLUMN_TEST = 10
        private const val CSV_COLUMN_DESCRIBE = 11
        private const val CSV_COLUMN_LITE = 12
        /**
         * Question columns are the six consecutive indexes 17 to 22; importWord reads none of
         * indexes 13 to 16.
         */
        private const val CSV_COLUMN_Q_1 = 17
        private const val CSV_COLUMN_Q_2 = CSV_COLUMN_Q_1 + 1
        private const val CSV_COLUMN_Q_3 = CSV_COLUMN_Q_1 + 2
        private const val CSV_COLUMN_Q_4 = CSV_COLUMN_Q_1 + 3
        private const val CSV_COLUMN_Q_5 = CSV_COLUMN_Q_1 + 4
        private const val CSV_COLUMN_Q_6 = CSV_COLUMN_Q_1 + 5
    }
}
