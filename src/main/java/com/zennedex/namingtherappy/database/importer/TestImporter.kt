/*
 * Loads naming test words from five per-language CSV raw resources into the given database. import
 * handles each language in turn. For each one it opens the resource, reads every row after the
 * header and turns it into a TestWord tagged with that language. It then inserts the word through
 * TestTable.insert and closes the stream. No transaction is opened here. If a file fails with an
 * IOException, it is logged and the next language still runs.
 */
package com.zennedex.namingtherappy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.annotation.RawRes

import au.com.bytecode.opencsv.CSVReader

import com.zennedex.namingtherappy.R
import com.zennedex.namingtherappy.database.TestTable
import com.zennedex.namingtherappy.database.model.TestWord
import com.zennedex.namingtherappy.utils.UpdateUtil
import com.zennedex.therappylib.util.Log

import java.io.IOException
import java.io.InputStreamReader

class TestImporter(private val applicationContext: Context) {

    /**
     * Languages are imported in the fixed order us, de, es, fr, uk, and each call is independent
     * of the others.
     */
    fun import(database: SQLiteDatabase) {
        importDatabaseTest(database, R.raw.namingwordstest_us, "us")
        importDatabaseTest(database, R.raw.namingwordstest_de, "de")
        importDatabaseTest(database, R.raw.namingwordstest_es, "es")
        importDatabaseTest(database, R.raw.namingwordstest_fr, "fr")
        importDatabaseTest(database, R.raw.namingwordstest_uk, "uk")
    }

    private fun importDatabaseTest(db: SQLiteDatabase, @RawRes csvRes: Int, language: String) {
        val `is` = applicationContext.resources.openRawResource(csvRes)

        try {
            importFromCsvTest(db, InputStreamReader(`is`), language)
        } catch (e: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", e)
        }

        try {
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun importFromCsvTest(db: SQLiteDatabase, input: InputStreamReader, language: String) {
        val csvReader = CSVReader(input)
        // Skip header
        csvReader.readNext()

        while (true) {
            // readNext returns null at the end of input, which ends the loop.
            val nextLine = csvReader.readNext() ?: break
            importTestLine(db, nextLine, language)
        }
    }

    /**
     * Fields are read by fixed position 0 to 5, so a row with fewer than six fields throws an
     * index error.
     */
    private fun importTestLine(db: SQLiteDatabase, nextLine: Array<String>, language: String) {
        val test = TestWord().apply {
            this.language = language
            keyWord = nextLine[CSV_COLUMN_TEST_KEYWORD]
            word = nextLine[CSV_COLUMN_TEST_WORD]
            pos = nextLine[CSV_COLUMN_TEST_POS]
            category = UpdateUtil.getCategoryTest(nextLine[CSV_COLUMN_TEST_CATEGORY])
            subcategory = nextLine[CSV_COLUMN_TEST_SUBCATEGORY]
            image = nextLine[CSV_COLUMN_TEST_IMAGE]
        }

        TestTable.insert(db, test)
    }

    /**
     * Column indexes of the test CSV layout; keyword is the first column and image the sixth.
     */
    private companion object {
        const val TAG = "DatabaseImporter"

        const val CSV_COLUMN_TEST_KEYWORD = 0
        const val CSV_COLUMN_TEST_WORD = 1
        const val CSV_COLUMN_TEST_POS = 2
        const val CSV_COLUMN_TEST_CATEGORY = 3
        const val CSV_COLUMN_TEST_SUBCATEGORY = 4
        const val CSV_COLUMN_TEST_IMAGE = 5
    }
}
