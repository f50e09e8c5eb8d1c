/*
 * Migrates an existing database from oldVersion step by step. Each block runs when oldVersion is
 * below its threshold, so an old database runs every later block too, in the order written.
 * newVersion is never read. Pos and word saves are reported through the onPosSaved and onWordSaved
 * callbacks. For example, oldVersion 6 runs the blocks for versions 7, 8, 9 and 10 and skips those
 * for 2, 4 and 5.
 */
package com.zennedex.comprehensiontherappy.database.importer.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.zennedex.comprehensiontherappy.R
import com.zennedex.comprehensiontherappy.database.CategorySelectTable
import com.zennedex.comprehensiontherappy.database.CategoryTable
import com.zennedex.comprehensiontherappy.database.PosTable
import com.zennedex.comprehensiontherappy.database.model.Category
import com.zennedex.comprehensiontherappy.database.model.CategorySelect
import com.zennedex.comprehensiontherappy.database.model.PosSelection
import com.zennedex.comprehensiontherappy.database.model.Word
import com.zennedex.therappylib.database.CategoryUpdate
import com.zennedex.therappylib.util.Log

class DatabaseUpdater(
    private val posImporter: PosImporter,
    private val wordsImporter: WordsImporter,
    private val motivationalPhrasesImporter: MotivationalPhrasesImporter,
    private val onPosSaved: () -> Unit,
    private val onWordSaved: (Word) -> Unit
) {
    private companion object {
        const val TAG = "DatabaseImporter"
    }

    fun onUpgrade(
        database: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int,
        categoryUpdates: ArrayList<CategoryUpdate>,
        insertedCategories: ArrayList<Category>,
        posSelections: ArrayList<PosSelection>
    ) {
        // Runs before any step, so the version 2 word import reads posMap only after loadAllPos.
        posImporter.loadAllPos(database)
        Log.d(TAG, "onUpgradeDatabase")
        if (oldVersion < 2) onUpgradeToVersion2(database)
        if (oldVersion < 4) importMotivationsAll(database)
        if (oldVersion < 7) {
            PosTable.dropTable(database)
            PosTable.onCreate(database)
            posImporter.import(database) { onPosSaved() }
        }
        // Placed after the version 7 pos rebuild, so for oldVersion below 5 the French import
        // reads posMap after the pos re-import.
        if (oldVersion < 5) upgradeFrenchDatabase(database)
        if (oldVersion < 7) {
            // Category selections, the full word import and the inserted categories commit
            // together in one transaction.
            database.beginTransaction()
            reImportSelection(database, categoryUpdates)
            wordsImporter.import(database, posImporter.posMap) { onWordSaved(it) }
            for (category in insertedCategories) CategoryTable.insert(database, category)
            database.setTransactionSuccessful()
            database.endTransaction()
        }
        // Sets each inserted category's name from its type, by id; for oldVersion below 7 this
        // follows the inserts just above.
        if (oldVersion < 8) for (category in insertedCategories) CategoryTable.updateCategoryName(
            database,
            category.id,
            category.type
        )
        if (oldVersion < 9) {
            reImportRefrigerator(database)
        }
        if (oldVersion < 10) {
            database.beginTransaction()
            reimportSelectionNew(database, categoryUpdates, posSelections)
            posImporter.import(database) { onPosSaved() }
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    /**
     * Each CategoryUpdate becomes one CategorySelect row, with its posId, catId and catType
     * widened to Long; an empty list inserts nothing.
     */
    private fun reImportSelection(
        database: SQLiteDatabase,
        idList: ArrayList<CategoryUpdate>
    ) {
        for (categoryUpdate in idList) {
            Log.d(
                TAG,
                " INSERT SELECTION: " +
                        " posId=" + categoryUpdate.posId +
                        " catId=" + categoryUpdate.catId +
                        " catType=" + categoryUpdate.catType
            )
            CategorySelectTable.insert(
                database, CategorySelect(
                    categoryUpdate.posId.toLong(),
                    categoryUpdate.catId.toLong(),
                    categoryUpdate.catType.toLong()
                )
            )
        }
    }

    /**
     * Pos selections are inserted as given, then each category update is turned into a
     * CategorySelect, as reImportSelection does.
     */
    private fun reimportSelectionNew(
        database: SQLiteDatabase,
        idList: ArrayList<CategoryUpdate>,
        insertPosList: ArrayList<PosSelection>
    ) {
        for (category in insertPosList) {
            Log.d(TAG, "reimportSelectionNew: insertPos=$category")
            CategorySelectTable.insert(database, category)
        }
        for (categoryUpdate in idList) {
            val c = CategorySelect(categoryUpdate.posId.toLong(), categoryUpdate.catId.toLong(), categoryUpdate.catType.toLong())
            Log.d(TAG, "reimportSelectionNew: insertCatagory=$c")
            CategorySelectTable.insert(database, c)
        }
    }

    private fun upgradeFrenchDatabase(database: SQLiteDatabase) {
        // Deletes every French word row and logs the count that delete returns; this happens
        // outside the transaction, before the reload from R.raw.ctdata_fr tagged "fr".
        Log.d(
            TAG,
            "upgradeFrenchDatabase: deleted = " + database.delete(
                "word",
                "language='fr'",
                null
            )
        )
        database.beginTransaction()
        wordsImporter.importOneDatabase(database, posImporter.posMap, R.raw.ctdata_fr, "fr") { onWordSaved(it) }
        database.setTransactionSuccessful()
        database.endTransaction()
    }

    private fun importMotivationsAll(database: SQLiteDatabase) {
        database.beginTransaction()
        motivationalPhrasesImporter.import(database)
        database.setTransactionSuccessful()
        database.endTransaction()
    }

    private fun onUpgradeToVersion2(db: SQLiteDatabase) {
        // Custom words survive: rows with custom equal to 1 stay, and so do rows where custom is
        // NULL, because the != test is never true for NULL in SQL.
        db.delete(
            "word",
            "custom!=1",
            null
        )
        db.beginTransaction()
        wordsImporter.import(db, posImporter.posMap) { onWordSaved(it) }
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Where clause that picks the "uk" word row whose keyword is 'refrigerator'.
     */
    private val refrigeratorWord: String
        get() = "language='uk' AND keyword= 'refrigerator'"

    private fun reImportRefrigerator(db: SQLiteDatabase) {
        val c = ContentValues()
        c.put("word", "fridge")
        c.put("initial_phoneme", "f")
        // Sets that row's word to "fridge" and its initial phoneme to "f"; if no row matches,
        // nothing changes.
        db.update("word", c, refrigeratorWord, null)
    }

}
