/*
 * Loads motivation phrases from four bundled CSV resources into the database in a fixed order.
 * Each resource is read by CSVReader with its first row dropped. Every further row becomes a
 * MotivationPhrase and is inserted through MotivationPhrasesTable as soon as it is read. An
 * IOException part way through is logged, the rows already inserted from that file stay, and the
 * next resource is still read.
 */
package com.zennedex.comprehensiontherappy.database.importer.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import au.com.bytecode.opencsv.CSVReader
import com.zennedex.comprehensiontherappy.R
import com.zennedex.comprehensiontherappy.database.importer.parseCsvBool
import com.zennedex.therappylib.util.Log
import com.zennedex.therappylib.util.recommendations.MotivationPhrase
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader

class MotivationalPhrasesImporter(private val applicationContext: Context) {

    /**
     * A row with fewer than six columns throws an index exception that none of these methods
     * catch, so it ends this call and skips any remaining resources.
     */
    fun import(database: SQLiteDatabase) {
        importMotivationPhrases(database, R.raw.comp_motivation_phrases)
        importMotivationPhrases(database, R.raw.ltmotivationalphrases_de)
        importMotivationPhrases(database, R.raw.ltmotivationalphrases_fr)
        importMotivationPhrases(database, R.raw.ltmotivationalphrases_es)
    }

    private fun importMotivationPhrases(database: SQLiteDatabase, resId: Int) {
        val inputStream = applicationContext.resources.openRawResource(resId)
        try {
            importPhrasesFromCsv(database, InputStreamReader(inputStream))
        } catch (e: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", e)
        }

        // Closing happens after the catch rather than in a finally block, so it runs after an
        // IOException but not after any other exception.
        try {
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun importPhrasesFromCsv(database: SQLiteDatabase, reader: Reader) {
        Log.d(TAG,"Import DB from CSV START")

        val csvReader = CSVReader(reader)
        // skip header
        csvReader.readNext()
        // On an empty resource the header read already returns null, so this read is null too and
        // no phrase is inserted.
        var nextLine = csvReader.readNext()
        while (nextLine != null) {
            importMotivationPhrase(database, nextLine)
            nextLine = csvReader.readNext()
        }

        Log.d(TAG,"Import DB from CSV END")
    }

    private fun importMotivationPhrase(database: SQLiteDatabase, nextLine: Array<String>) {
        val phrase = MotivationPhrase()
        phrase.phrase = nextLine[CSV_PHRASES_PHRASE]
        phrase.language = nextLine[CSV_PHRASES_LANGUAGE]
        phrase.isForBad = nextLine[CSV_PHRASES_BAD].parseCsvBool("x")
        phrase.isForNotBad = nextLine[CSV_PHRASES_NOT_BAD].parseCsvBool("x")
        phrase.isForGood = nextLine[CSV_PHRASES_GOOD].parseCsvBool("x")
        phrase.isForVeryGood = nextLine[CSV_PHRASES_VERY_GOOD].parseCsvBool("x")

        MotivationPhrasesTable.insert(database, phrase)
    }

    private companion object {
        const val TAG = "MotivationalPhrasesImporter"

        /**
         * Zero-based column positions in each phrase CSV row.
         */
        const val CSV_PHRASES_PHRASE = 0
        const val CSV_PHRASES_LANGUAGE = 1
        const val CSV_PHRASES_BAD = 2
        const val CSV_PHRASES_NOT_BAD = 3
        const val CSV_PHRASES_GOOD = 4
        const val CSV_PHRASES_VERY_GOOD = 5
    }
}
