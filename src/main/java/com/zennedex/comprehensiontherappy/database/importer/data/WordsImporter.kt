/*
 * Reads word rows from bundled CSV resources and, for each row, inserts its category if not yet
 * seen and then a Word tagged with the language code passed with the resource. import processes
 * five resources in a fixed order, while importOneDatabase processes a single one; both first
 * store the callback and posMap, which importWord needs. categoryMap lives as long as the
 * instance, so a category name that appears in several files or calls is inserted once and every
 * later word reuses its id. After each insert the word is handed to onWordSaved, if one was given.
 */
package com.zennedex.comprehensiontherappy.database.importer.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import au.com.bytecode.opencsv.CSVReader
import com.zennedex.comprehensiontherappy.R
import com.zennedex.comprehensiontherappy.database.CategoryTable
import com.zennedex.comprehensiontherappy.database.WordTable
import com.zennedex.comprehensiontherappy.database.importer.parseCsvBool
import com.zennedex.comprehensiontherappy.database.model.Category
import com.zennedex.comprehensiontherappy.database.model.Word
import com.zennedex.therappylib.util.Log
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader

class WordsImporter(private val applicationContext: Context) {

    private val categoryMap = mutableMapOf<String, Long>()
    /**
     * Null means words are inserted without any notification.
     */
    private var onWordSaved: ((Word) -> Unit)? = null

    /**
     * Lateinit, so reading it before import or importOneDatabase has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var posMap: Map<String, Long>

    fun import(
        database: SQLiteDatabase,
        posMap: Map<String, Long>,
        onWordSaved: ((Word) -> Unit)?
    ) {
        this.onWordSaved = onWordSaved
        this.posMap = posMap

        importDatabase(database, R.raw.ctdata, "us")
        importDatabase(database, R.raw.ctdata_de, "de")
        importDatabase(database, R.raw.ctdata_es, "es")
        importDatabase(database, R.raw.ctdata_fr, "fr")
        importDatabase(database, R.raw.ctdata_uk, "uk")
    }

    /**
     * Earlier calls on the same instance still count here: categories they created are reused, not
     * inserted again.
     */
    fun importOneDatabase(
        database: SQLiteDatabase,
        posMap: Map<String, Long>,
        csvRes: Int,
        language: String,
        onWordSaved: ((Word) -> Unit)?
    ) {
        this.onWordSaved = onWordSaved
        this.posMap = posMap

        importDatabase(database, csvRes, language)
    }

    private fun importDatabase(database: SQLiteDatabase, resId: Int, language: String) {
        val inputStream = applicationContext.resources.openRawResource(resId)
        try {
            importFromCsv(database, InputStreamReader(inputStream), language)
        } catch (e: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", e)
        }

        try {
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun importFromCsv(database: SQLiteDatabase, reader: Reader, language: String) {
        Log.d(TAG,"Import DB from CSV START")

        val csvReader = CSVReader(reader)
        // skip header
        csvReader.readNext()

        var nextLine = csvReader.readNext()
        // importCategory must run first for each row, because importWord expects the row's
        // category to be in categoryMap already.
        while (nextLine != null) {
            importCategory(database, nextLine)
            importWord(database, nextLine, language)
            nextLine = csvReader.readNext()
        }

        Log.d(TAG,"Import DB from CSV END")
    }

    private fun importCategory(database: SQLiteDatabase, csvLine: Array<String>) {
        val categoryName = csvLine[CSV_COLUMN_CATEGORY]
        // Keys are the raw column text, so names that differ only in case or spacing become
        // separate categories.
        if (categoryMap.containsKey(categoryName)) {
            // already stored internally, without need to be saved again
            return
        }

        val category = Category(categoryName, categoryName)
        val categoryId = CategoryTable.insert(database, category)

        categoryMap[categoryName] = categoryId
    }

    private fun importWord(database: SQLiteDatabase, csvLine: Array<String>, language: String) {
        val categoryName = csvLine[CSV_COLUMN_CATEGORY]
        val categoryId = categoryMap[categoryName]!!

        val posName = csvLine[CSV_COLUMN_POS]
        // A part-of-speech name missing from posMap throws NullPointerException, which the
        // IOException handler does not catch, so it ends the whole import.
        val posId = posMap[posName]!!

        val word = Word(categoryId)
        word.posId = posId
        word.subcategory = csvLine[CSV_COLUMN_SUBCATEGORY]
        word.image = csvLine[CSV_COLUMN_IMAGE]
        word.keyword = csvLine[CSV_COLUMN_KEYWORD]
        word.word = csvLine[CSV_COLUMN_WORD]
        word.initialPhoneme = csvLine[CSV_COLUMN_INITIAL_PHONEME]
        word.lite = csvLine[CSV_COLUMN_LITE].parseCsvBool()
        word.liteFoil = csvLine[CSV_COLUMN_LITE_FOIL].parseCsvBool()
        word.allAges = csvLine[CSV_COLUMN_ALL_AGES].parseCsvBool()
        // Every imported word starts selected.
        word.selected = true
        word.language = language

        WordTable.insert(database, word)

        onWordSaved?.invoke(word)
    }

    private companion object {
        const val TAG = "WordImporter"

        /**
         * Zero-based column positions in each word CSV row.
         */
        const val CSV_COLUMN_POS = 0
        const val CSV_COLUMN_CATEGORY = 1
        const val CSV_COLUMN_SUBCATEGORY = 2
        const val CSV_COLUMN_IMAGE = 3
        const val CSV_COLUMN_KEYWORD = 4
        const val CSV_COLUMN_WORD = 5
        const val CSV_COLUMN_INITIAL_PHONEME = 6
        const val CSV_COLUMN_LITE = 7
        const val CSV_COLUMN_LITE_FOIL = 8
        const val CSV_COLUMN_ALL_AGES = 9
    }
}
