/*
 * Loads motivational phrases from four bundled CSV resources into the phrases table. import reads
 * the files in turn, and each non-header row becomes one MotivationPhrase whose language comes
 * from its own cell, not from the file. The caller owns any transaction: in DatabaseImporter,
 * onCreate and importMotivationsAll each open one around import.
 */
package com.zennedex.namingtherappy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import au.com.bytecode.opencsv.CSVReader

import com.zennedex.namingtherappy.R
import com.zennedex.therappylib.util.Log
import com.zennedex.therappylib.util.recommendations.MotivationPhrase
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable

import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader

internal class MotivationalPhrasesImporter(private val applicationContext: Context) {
    fun import(database: SQLiteDatabase) {
        importMotivationPhrases(database, R.raw.comp_motivation_phrases)
        importMotivationPhrases(database, R.raw.ltmotivationalphrases_de)
        importMotivationPhrases(database, R.raw.ltmotivationalphrases_fr)
        importMotivationPhrases(database, R.raw.ltmotivationalphrases_es)
    }

    /**
     * An IOException is logged and the stream is still closed, so the remaining files are still
     * read.
     */
    private fun importMotivationPhrases(database: SQLiteDatabase, csvFile: Int) {
        val dbStream = applicationContext.resources.openRawResource(csvFile)

        try {
            val reader = InputStreamReader(dbStream)
            importPhrasesFromCsv(database, reader)
        } catch (ex: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", ex)
        }

        try {
            dbStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun importPhrasesFromCsv(database: SQLiteDatabase, source: Reader) {
        Log.d(TAG, "Import DB from CSV START")

        // The first row is a header; readNext returns null at the end of input, which ends the
        // loop.
        val reader = CSVReader(source)
        // Skip header line
        reader.readNext()

        while (true) {
            val nextLine = reader.readNext() ?: break
            importMotivationPhrase(database, nextLine)
        }

        Log.d(TAG, "Import DB from CSV END")
    }

    private fun importMotivationPhrase(database: SQLiteDatabase, nextLine: Array<String>) {
        val motivationPhrase = MotivationPhrase()
        motivationPhrase.phrase = nextLine[CSV_PHRASES_PHRASE]
        motivationPhrase.language = nextLine[CSV_PHRASES_LANGUAGE]
        // A feedback flag counts only a cell equal to "x", ignoring case, so "y" or an empty cell
        // means false.
        motivationPhrase.setForBad(nextLine[CSV_PHRASES_BAD].parseCsvBool("x"))
        motivationPhrase.setForNotBad(nextLine[CSV_PHRASES_NOT_BAD].parseCsvBool("x"))
        motivationPhrase.setForGood(nextLine[CSV_PHRASES_GOOD].parseCsvBool("x"))
        motivationPhrase.setForVeryGood(nextLine[CSV_PHRASES_VERY_GOOD].parseCsvBool("x"))
        MotivationPhrasesTable.insert(database, motivationPhrase)
    }

    companion object {
        /**
         * Shares its log tag with DatabaseImporter.
         */
        private const val TAG = "DatabaseImporter"
        /**
         * Zero-based column indexes into each phrase row.
         */
        private const val CSV_PHRASES_PHRASE = 0
        private const val CSV_PHRASES_LANGUAGE = 1
        private const val CSV_PHRASES_BAD = 2
        private const val CSV_PHRASES_NOT_BAD = 3
        private const val CSV_PHRASES_GOOD = 4
        private const val CSV_PHRASES_VERY_GOOD = 5
    }
}
