/*
 * Adds no overrides, so it keeps DatabaseImporter's no-op pre-import hook and its plain WordTable
 * inserts.
 */
package com.zennedex.readingtherapy.database.importer

import android.content.Context

class FullDatabaseImporter(
    applicationContext: Context,
    motivationalPhrasesImporter: MotivationalPhrasesImporter
) : DatabaseImporter(applicationContext, motivationalPhrasesImporter) {
}
