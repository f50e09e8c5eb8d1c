/*
 * Importer that adds no overrides, so words keep their CSV categories and no trial category is
 * created.
 */
package com.zennedex.namingtherappy.database.importer

import android.content.Context

internal class FullDatabaseImporter(applicationContext: Context,
                                    testImporter: TestImporter,
                                    motivationalPhrasesImporter: MotivationalPhrasesImporter)
    : DatabaseImporter(applicationContext, testImporter, motivationalPhrasesImporter)
