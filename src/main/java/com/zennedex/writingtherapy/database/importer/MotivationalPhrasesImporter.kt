/*
 * Loads motivational phrases from four bundled CSV resources into the phrases table. import reads
 * the files in turn. Each data line becomes one MotivationPhrase whose language comes from its own
 * column rather than from the file. Four flags say which rating the phrase suits. No transaction
 * is opened here.
 */
package com.zennedex.writingtherapy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import au.com.bytecode.opencsv.CSVReader

import com.zennedex.therappylib.util.Log
import com.zennedex.therappylib.util.recommendations.MotivationPhrase
import com.zennedex.therappylib.util.recommendations.MotivationPhrasesTable
import com.zennedex.writingtherapy.R

import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader

class MotivationalPhrasesImporter(private val applicationContext: Context) {
    fun import(db: SQLiteDatabase) {
        importMotivationPhrases(db, R.raw.comp_motivation_phrases)
        importMotivationPhrases(db, R.raw.ltmotivationalphrases_de)
        importMotivationPhrases(db, R.raw.ltmotivationalphrases_fr)
        importMotivationPhrases(db, R.raw.ltmotivationalphrases_es)
    }

    /**
     * An IOException is logged and the next resource still loads; lines already inserted from this
     * file remain.
     */
    private fun importMotivationPhrases(db: SQLiteDatabase, csvResId: Int) {
        val inputStream = applicationContext.resources.openRawResource(csvResId)
        try {
            importPhrasesFromCsv(db, InputStreamReader(inputStream))
        } catch (e: IOException) {
            Log.e(TAG, "Importing csv file to DB failed", e)
        }

        try {
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun importPhrasesFromCsv(db: SQLiteDatabase, reader: Reader) {
        Log.d(TAG, "Import DB from CSV START")

        val csvReader = CSVReader(reader)
        // Skips the header row; readNext returns null when input ends.
        csvReader.readNext() // ignore header

        var nextLine = csvReader.readNext()
        while (nextLine != null) {
            importMotivationPhrase(db, nextLine)
            nextLine = csvReader.readNext()
        }

        Log.d(TAG, "Import DB from CSV END")
    }

    private fun importMotivationPhrase(db: SQLiteDatabase, nextLine: Array<String>) {
        val phrase = MotivationPhrase()
        phrase.phrase = nextLine[CSV_PHRASES_PHRASE]
        phrase.language = nextLine[CSV_PHRASES_LANGUAGE]
        // A rating column counts as true only when it holds 'x' in either case; passing 'x'
        // replaces the default 'y'/'yes' markers, so 'y' reads as false here.
        phrase.isForBad = parseCsvBool(nextLine[CSV_PHRASES_BAD], "x")
        phrase.isForNotBad = parseCsvBool(nextLine[CSV_PHRASES_NOT_BAD], "x")
        phrase.isForGood = parseCsvBool(nextLine[CSV_PHRASES_GOOD], "x")
        phrase.isForVeryGood = parseCsvBool(nextLine[CSV_PHRASES_VERY_GOOD], "x")
        MotivationPhrasesTable.insert(db, phrase)
    }

    private companion object {
        const val TAG = "DatabaseImporter"
        /**
         * Zero-based column indexes: phrase, language, then the four rating flags.
         */
        const val CSV_PHRASES_PHRASE = 0
        const val CSV_PHRASES_LANGUAGE = 1
        const val CSV_PHRASES_BAD = 2
        const val CSV_PHRASES_NOT_BAD = 3
        const val CSV_PHRASES_GOOD = 4
        const val CSV_PHRASES_VERY_GOOD = 5
    }
}
