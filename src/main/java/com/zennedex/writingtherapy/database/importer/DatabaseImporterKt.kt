/*
 * Helpers for CSV cell values: case-insensitive matching of boolean markers, and replacing '|'
 * with ','.
 */
@file:JvmName("DatabaseImporterKt")

package com.zennedex.writingtherapy.database.importer

fun parseCsvBool(value: String, vararg trueValues: String = arrayOf("y", "yes")): Boolean {
    for (ty in trueValues)
        if (value.equals(ty, true)) return true

    return false
}

fun processCsvText(text: String?): String? {
    //replace pipe symbol
    return text?.replace('|', ',')
}
