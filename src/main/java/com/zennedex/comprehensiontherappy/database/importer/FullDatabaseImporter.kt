/*
 * Variant of DatabaseImporter whose two hooks do nothing. Creating or upgrading the database
 * therefore runs only the shared pos, word and motivational phrase imports, with no trial category
 * and no extra word inserts.
 */
package com.zennedex.comprehensiontherappy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.zennedex.comprehensiontherappy.database.importer.data.MotivationalPhrasesImporter
import com.zennedex.comprehensiontherappy.database.importer.data.PosImporter
import com.zennedex.comprehensiontherappy.database.importer.data.WordsImporter
import com.zennedex.comprehensiontherappy.database.model.Word

class FullDatabaseImporter(
    applicationContext: Context,
    posImporter: PosImporter,
    wordsImporter: WordsImporter,
    motivationalPhrasesImporter: MotivationalPhrasesImporter
) : DatabaseImporter(applicationContext, posImporter, wordsImporter, motivationalPhrasesImporter) {

    override fun onPosImported(database: SQLiteDatabase) {
    }

    override fun onWordImported(database: SQLiteDatabase, word: Word) {
    }
}
