/*
 * Keeps every base import step; without overrides, no Trial category exists.
 */
package com.zennedex.writingtherapy.database.importer

import android.content.Context

class FullDatabaseImporter(applicationContext: Context, motivationalPhrasesImporter: MotivationalPhrasesImporter) : DatabaseImporter(applicationContext, motivationalPhrasesImporter)
