/*
 * Gives callers the importer to run, building a new LiteDatabaseImporter with its own
 * MotivationalPhrasesImporter on every call.
 */
package com.zennedex.readingtherapy.database.importer

import android.content.Context

import com.zennedex.therappylib.database.DatabaseImporterBase
import com.zennedex.therappylib.database.DatabaseImporterFactoryBase

class DatabaseImporterFactory : DatabaseImporterFactoryBase {
    override fun get(applicationContext: Context): DatabaseImporterBase {
        return LiteDatabaseImporter(applicationContext, MotivationalPhrasesImporter(applicationContext))
    }

}
