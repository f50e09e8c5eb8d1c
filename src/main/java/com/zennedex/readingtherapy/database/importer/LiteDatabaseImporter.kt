/*
 * Adds a trial category to the base import and, for every word flagged lite, inserts a second copy
 * under that category with the flag cleared. The category id saved in onBeforeImportDatabase is
 * read in onImportWord, so the copies only land in the trial category if that hook has run first;
 * until then the field holds 1. Upgrades from a version below 7 also update the trial category by
 * its name after the base upgrade.
 */
package com.zennedex.readingtherapy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.zennedex.readingtherapy.database.CategoryTable
import com.zennedex.readingtherapy.database.WordTable
import com.zennedex.readingtherapy.database.model.Category
import com.zennedex.readingtherapy.database.model.Word
import com.zennedex.therappylib.database.CategoryUpdate

class LiteDatabaseImporter(
    applicationContext: Context,
    motivationalPhrasesImporter: MotivationalPhrasesImporter
) : DatabaseImporter(applicationContext, motivationalPhrasesImporter) {

    private var mTrialCategoryId = 1.toLong()

    override fun onUpgrade(
        database: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int,
        selected: ArrayList<CategoryUpdate>
    ) {
        super.onUpgrade(database, oldVersion, newVersion, selected)
        // Only databases older than version 7 take this step, so an upgrade from 6 to 7 runs it
        // but one from 7 to 8 does not.
        if (oldVersion < 7) {
            reImportTrialCat(database)
        }
    }

    override fun onBeforeImportDatabase(database: SQLiteDatabase) {
        super.onBeforeImportDatabase(database)
        val trialCategory = Category("*Trial*")
        trialCategory.selectedPhraseCompl = false
        trialCategory.selectedPhraseMatch = false
        trialCategory.selectedSentenceCompl = false
        trialCategory.selectedSentenceMatch = false
        mTrialCategoryId = CategoryTable.insert(database, trialCategory)
    }

    override fun onImportWord(database: SQLiteDatabase, word: Word) {
        super.onImportWord(database, word)
        // Lite words are additionally stored as a copy in the trial category
        if (word.isLite) {
            // The same word object is changed in place after the base insert, so the caller sees
            // the new category id and the cleared lite flag.
            word.categoryId = mTrialCategoryId
            word.isLite = false
            WordTable.insert(database, word)
        }
    }

    private fun reImportTrialCat(database: SQLiteDatabase){
        CategoryTable.update(database, "*Trial*")
    }
}
