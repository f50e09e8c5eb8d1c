/*
 * Hands out the importer: always a LiteDatabaseImporter, built with new test and motivational
 * phrase importers sharing the application context.
 */
package com.zennedex.namingtherappy.database.importer

import android.content.Context

import com.zennedex.therappylib.database.DatabaseImporterBase
import com.zennedex.therappylib.database.DatabaseImporterFactoryBase

class DatabaseImporterFactory : DatabaseImporterFactoryBase {
    override fun get(applicationContext: Context): DatabaseImporterBase {

        return LiteDatabaseImporter(applicationContext,
                TestImporter(applicationContext),
                MotivationalPhrasesImporter(applicationContext))
    }
}
