/*
 * Creates or upgrades the app's SQLite word database through DatabaseHelper, with this class
 * acting as the helper's create and upgrade listener. On create it runs the pos, word and
 * motivational phrase importers in that order inside one transaction. It then picks a stored
 * language from the device locale. On upgrade it hands the same importers to a DatabaseUpdater.
 * Subclasses take part through two hooks, run after pos rows are saved and for each saved word, on
 * both paths.
 */
package com.zennedex.comprehensiontherappy.database.importer

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.zennedex.comprehensiontherappy.R
import com.zennedex.comprehensiontherappy.database.DatabaseHelper
import com.zennedex.comprehensiontherappy.database.importer.data.DatabaseUpdater
import com.zennedex.comprehensiontherappy.database.importer.data.MotivationalPhrasesImporter
import com.zennedex.comprehensiontherappy.database.importer.data.PosImporter
import com.zennedex.comprehensiontherappy.database.importer.data.WordsImporter
import com.zennedex.comprehensiontherappy.database.model.Category
import com.zennedex.comprehensiontherappy.database.model.PosSelection
import com.zennedex.comprehensiontherappy.database.model.Word
import com.zennedex.comprehensiontherappy.util.PrefUtil
import com.zennedex.therappylib.database.CategoryUpdate
import com.zennedex.therappylib.database.DatabaseImporterBase
import com.zennedex.therappylib.util.Log

import java.util.Locale

abstract class DatabaseImporter(
    private val applicationContext: Context,
    private val posImporter: PosImporter,
    private val wordsImporter: WordsImporter,
    private val motivationalPhrasesImporter: MotivationalPhrasesImporter
) : DatabaseImporterBase, DatabaseHelper.OnDatabaseUpgradeListener {

    protected companion object {
        const val TAG = "DatabaseImporter"
    }

    override fun start() {
        Log.d(TAG, "start: ")
        val dbHelper = DatabaseHelper(
            applicationContext,
            this
        )
        // DatabaseHelper receives this object as its listener; the writable handle is closed
        // unused, so opening it matters only for the create or upgrade callbacks it can set off in
        // the helper.
        dbHelper.writableDatabase.close()
        dbHelper.close()
        Log.d(TAG, "start: done")
    }

    /**
     * Subclass hooks: the first runs from the pos import's callback, the second for each word
     * handed to the onWordSaved callback.
     */
    abstract fun onPosImported(database: SQLiteDatabase)
    abstract fun onWordImported(database: SQLiteDatabase, word: Word)

    override fun onCreate(database: SQLiteDatabase) {
        Log.d(TAG, "onCreate: ")
        database.beginTransaction()

        // import pos
        posImporter.import(database) {
            onPosImported(database)
        }

        // import words
        wordsImporter.import(
            database = database,
            posMap = posImporter.posMap,
            onWordSaved = { onWordImported(database, it) }
        )

        // import motivational phrases
        motivationalPhrasesImporter.import(database = database)

        // Marking success here commits the pos, word and phrase rows together.
        database.setTransactionSuccessful()
        database.endTransaction()

        // Runs after the transaction has ended; it writes only the language preference, not the
        // database.
        setCurrentLanguage()

        Log.d(TAG, "onCreate: done")
    }

    /**
     * For en with country "US" the preference is left unchanged. For en with country "GB", "uk" is
     * stored first. If "en" is in the valid list, it is then stored over it.
     */
    private fun setCurrentLanguage() {
        val currentLanguage = Locale.getDefault().language
        val validLanguages = applicationContext.resources.getStringArray(R.array.ct_settings_language_list_values)
        if ("en" == currentLanguage) {
            if (Locale.getDefault().country == "US") return
            if (Locale.getDefault().country == "GB") PrefUtil.setLanguage(
                applicationContext,
                "uk"
            )
        }
        // A default language that is missing from R.array.ct_settings_language_list_values leaves
        // the preference as it is, while a listed one such as "fr" is stored.
        if (!validLanguages.contains(currentLanguage)) return
        PrefUtil.setLanguage(applicationContext, currentLanguage)
    }

    /**
     * A new DatabaseUpdater is built for each upgrade, with the subclass hooks bound to this
     * database, so the upgrade path calls them as onCreate does.
     */
    override fun onUpgrade(
        database: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int,
        idList: ArrayList<CategoryUpdate>,
        insertedCategories: ArrayList<Category>,
        posSelections: ArrayList<PosSelection>
    ) {
        DatabaseUpdater(
            posImporter = posImporter,
            wordsImporter = wordsImporter,
            motivationalPhrasesImporter = motivationalPhrasesImporter,
            onPosSaved = { onPosImported(database) },
            onWordSaved = { onWordImported(database, it) }
        ).onUpgrade(database, oldVersion, newVersion, idList, insertedCategories, posSelections)
    }
}
