/*
 * Variant of DatabaseImporter that also files lite words under one "*Trial*" category. The first
 * pos callback creates that category and keeps its id. Each later word flagged isLite is then
 * inserted through WordTable.insert with that id and its lite flags cleared. This relies on the
 * pos import running before the words import, as onCreate and the upgrade steps do.
 */
package com.zennedex.comprehensiontherappy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.zennedex.comprehensiontherappy.database.CategoryTable
import com.zennedex.comprehensiontherappy.database.WordTable
import com.zennedex.comprehensiontherappy.database.importer.data.MotivationalPhrasesImporter
import com.zennedex.comprehensiontherappy.database.importer.data.PosImporter
import com.zennedex.comprehensiontherappy.database.importer.data.WordsImporter
import com.zennedex.comprehensiontherappy.database.model.Category
import com.zennedex.comprehensiontherappy.database.model.Word

class LiteDatabaseImporter(
    applicationContext: Context,
    posImporter: PosImporter,
    wordsImporter: WordsImporter,
    motivationalPhrasesImporter: MotivationalPhrasesImporter
) : DatabaseImporter(applicationContext, posImporter, wordsImporter, motivationalPhrasesImporter) {
    /**
     * Zero means the trial category has not been inserted yet by this instance; once set, later
     * pos callbacks skip the insert.
     */
    private var trialCategoryId : Long = 0

    override fun onPosImported(database: SQLiteDatabase) {
        if (trialCategoryId != 0L) return
        trialCategoryId = CategoryTable.insert(
            database,
            Category("*Trial*", "*Trial*")
        )
    }

    override fun onWordImported(database: SQLiteDatabase, word: Word) {
        if (!word.isLite) return
        word.categoryId = trialCategoryId
        // The flags are cleared on the Word object passed in, so the caller sees the changes too.
        word.isLite = false
        word.isLiteFoil = false
        WordTable.insert(database, word)
    }
}
