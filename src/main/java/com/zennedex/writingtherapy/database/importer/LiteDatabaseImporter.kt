/*
 * Import variant that places trial words in a '*Trial*' category. Before words are imported,
 * bindTrialCategory finds or creates that category and keeps its id. Each word marked lite is then
 * inserted a second time under that id.
 */
package com.zennedex.writingtherapy.database.importer

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.zennedex.therappylib.util.Log
import com.zennedex.writingtherapy.database.CategoryTable
import com.zennedex.writingtherapy.database.WordTable
import com.zennedex.writingtherapy.database.model.Category
import com.zennedex.writingtherapy.database.model.Word

class LiteDatabaseImporter(applicationContext: Context, motivationalPhrasesImporter: MotivationalPhrasesImporter) : DatabaseImporter(applicationContext, motivationalPhrasesImporter) {

    /**
     * Row id of the '*Trial*' category; it holds 1 until bindTrialCategory runs.
     */
    private var mTrialCategoryId: Long = 1

    override fun onBeforeImportDatabase(db: SQLiteDatabase?) {
        super.onBeforeImportDatabase(db)
        bindTrialCategory(db!!)
    }

    override fun onImportWord(db: SQLiteDatabase?, word: Word?) {
        super.onImportWord(db, word)
        // super has already inserted the original row; this second row is the trial copy, stored
        // as non-lite.
        if (word!!.isLite) {
            word.categoryId = mTrialCategoryId
            word.isLite = false
            WordTable.insert(db, word)
        }
    }

    /**
     * bind the Trial category to word.category_id
     */
    internal fun bindTrialCategory(db: SQLiteDatabase) {
        // An existing '*Trial*' row is reused. Otherwise one is created with all four selections
        // off, and lite=1 words are moved into it; on a fresh import no words exist yet, so
        // nothing moves.
        val cursor = db.rawQuery("SELECT * FROM category WHERE name='*Trial*'", null)
        // Contains category *Trial*
        if (cursor.moveToFirst()) {
            val category = CategoryTable.fromCursor(cursor)
            mTrialCategoryId = category.id
            cursor.close()
            return
        }
        cursor.close()

        // does not contain category *Trial*
        val category = Category("*Trial*")
        category.setSelectedFill(false)
        category.setSelectedCopy(false)
        category.setSelectedSee(false)
        category.setSelectedHear(false)

        mTrialCategoryId = CategoryTable.insert(db, category)
        copyWordsToTrial(db)
    }

    private fun copyWordsToTrial(db: SQLiteDatabase) {
        val values = ContentValues()
        values.put("category_id", mTrialCategoryId)
        val updated = db.update("word", values, "lite=1", null)
        Log.d("DatabaseImporter", "updated = $updated")
    }

}
