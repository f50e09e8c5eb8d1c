/*
 * Always builds the lite importer whenever get is called, with a new MotivationalPhrasesImporter
 * on the same application context.
 */
package com.zennedex.writingtherapy.database.importer

import android.content.Context

import com.zennedex.therappylib.database.DatabaseImporterBase
import com.zennedex.therappylib.database.DatabaseImporterFactoryBase

class DatabaseImporterFactory : com.zennedex.therappylib.database.DatabaseImporterFactoryBase {
    override fun get(applicationContext: Context) : DatabaseImporterBase {
        return LiteDatabaseImporter(applicationContext, MotivationalPhrasesImporter(applicationContext))
    }
}
