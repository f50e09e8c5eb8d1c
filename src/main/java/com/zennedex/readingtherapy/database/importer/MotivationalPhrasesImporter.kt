/*
 * Fills the motivation phrase table from four raw CSV resources, read one after another in the
 * order listed. Each resource is opened, its first row is skipped as a header, and every later row
 * becomes one MotivationPhrase insert. A row holds the phrase and its language, then four columns
 * for the bad, not bad, good and very good flags. Each flag is passed through parseCsvBool with
 * "x" as the argument. An IOException on one resource is logged and the stream is still closed, so
 * the resources after it are still imported.
 */
package com.zennedex.readingtherapy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import au.com.bytecode.opencsv.CSVReader

import com.zennedex.therappylib.util.Log
import com.zennedex.therappylib.util.recommendations.MotivationPhrase
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class MotivationalPhrasesImporter(private val applicationContext: Context) {
    private companion object {
        @Deprecated("")
        const val CSV_PHRASES_PHRASE = 0

        @Deprecated("")
        const val CSV_PHRASES_LANGUAGE = 1

        @Deprecated("")
        const val CSV_PHRASES_BAD = 2

        @Deprecated("")
        const val CSV_PHRASES_NOT_BAD = 3

        @Deprecated("")
        const val CSV_PHRASES_GOOD = 4

        @Deprecated("")
        const val CSV_PHRASES_VERY_GOOD = 5

        @Deprecated("")
        const val TAG = "DatabaseImporter"
    }

    fun import(db: SQLiteDatabase) {
        importMotivationPhrases(db, com.zennedex.readingtherapy.R.raw.comp_motivation_phrases)
        importMotivationPhrases(db, com.zennedex.readingtherapy.R.raw.ltmotivationalphrases_de)
        importMotivationPhrases(db, com.zennedex.readingtherapy.R.raw.ltmotivationalphrases_fr)
        importMotivationPhrases(db, com.zennedex.readingtherapy.R.raw.ltmotivationalphrases_es)
    }

    private fun importMotivationPhrases(db: SQLiteDatabase, csvRes: Int) {
        val inputStream: InputStream = applicationContext.resources.openRawResource(csvRes)
        // Only IOException is caught here, so other exceptions thrown while reading skip the
        // logging and the close below.
        try {
            val inputStreamReader = InputStreamReader(inputStream)
            importPhrasesFromCsv(db, inputStreamReader)
        } catch (e: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", e)
        }
        try {
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun importPhrasesFromCsv(db: SQLiteDatabase, inputStreamReader: InputStreamReader) {
        Log.d(TAG, "Import DB from CSV START")
        val reader = CSVReader(inputStreamReader)
        lateinit var nextLine: Array<String?>

        // Skip the header line
        reader.readNext()
        // readNext returns null at the end of the stream, which ends the loop, so a file that
        // holds only its header inserts nothing.
        while (reader.readNext()?.also { nextLine = it } != null) {
            importMotivationPhrase(db, nextLine)
        }
        Log.d(TAG, "Import DB from CSV END")
    }

    private fun importMotivationPhrase(db: SQLiteDatabase, nextLine: Array<String?>) {
        val motivationPhrase = MotivationPhrase()
        // A row needs at least six fields, and columns 2 to 5 must not be null, or the !! calls
        // throw.
        motivationPhrase.phrase = nextLine[0]
        motivationPhrase.language = nextLine[1]
        motivationPhrase.setForBad(nextLine[2]!!.parseCsvBool("x"))
        motivationPhrase.setForNotBad(nextLine[3]!!.parseCsvBool("x"))
        motivationPhrase.setForGood(nextLine[4]!!.parseCsvBool("x"))
        motivationPhrase.setForVeryGood(nextLine[5]!!.parseCsvBool("x"))
        MotivationPhrasesTable.insert(db, motivationPhrase)
    }
}
