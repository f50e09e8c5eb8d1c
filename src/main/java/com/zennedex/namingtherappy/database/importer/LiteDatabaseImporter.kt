/*
 * Imports like the base class but first inserts a "*Trial*" category and reassigns every word
 * flagged lite to it, in place of its CSV category.
 */
package com.zennedex.namingtherappy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.zennedex.namingtherappy.database.CategoryTable
import com.zennedex.namingtherappy.database.model.Category
import com.zennedex.namingtherappy.database.model.Word

internal class LiteDatabaseImporter(applicationContext: Context,
                                    testImporter: TestImporter,
                                    motivationalPhrasesImporter: MotivationalPhrasesImporter)
    : DatabaseImporter(applicationContext, testImporter, motivationalPhrasesImporter) {

    /**
     * Stays 1 until onBeforeImportDatabase stores the id of the inserted trial row.
     */
    private var mTrialCategoryId: Long = 1

    override fun onImportWord(database: SQLiteDatabase, word: Word): Long {
        if (word.isLite) {
            word.category = mTrialCategoryId
        }
        return super.onImportWord(database, word)
    }

    override fun onBeforeImportDatabase(database: SQLiteDatabase) {
        // The base runs first so the custom helper exists before the trial category is inserted.
        super.onBeforeImportDatabase(database)
        val trialCategory = Category(CATEGORY_TRIAL)
        mTrialCategoryId = CategoryTable.insert(database, trialCategory)
    }

    companion object {
        private const val CATEGORY_TRIAL = "*Trial*"
    }
}
