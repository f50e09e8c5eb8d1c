/*
 * Supplies the library with its database importer: get always returns a LiteDatabaseImporter wired
 * with new pos, words and motivational phrase importers built on the given context, so every
 * database set up here gets the trial-category handling.
 */
package com.zennedex.comprehensiontherappy.database.importer

import android.content.Context

import com.zennedex.comprehensiontherappy.database.importer.data.MotivationalPhrasesImporter
import com.zennedex.comprehensiontherappy.database.importer.data.PosImporter
import com.zennedex.comprehensiontherappy.database.importer.data.WordsImporter
import com.zennedex.therappylib.database.DatabaseImporterBase
import com.zennedex.therappylib.database.DatabaseImporterFactoryBase

class DatabaseImporterFactory : DatabaseImporterFactoryBase {
    override fun get(applicationContext: Context): DatabaseImporterBase {
        return LiteDatabaseImporter(
            applicationContext,
            PosImporter(applicationContext),
            WordsImporter(applicationContext),
            MotivationalPhrasesImporter(applicationContext)
        )
    }
}
