/*
 * Parses a CSV flag: true only when it equals trueValue, ignoring case.
 */
@file:JvmName("DatabaseImporterKt")

package com.zennedex.comprehensiontherappy.database.importer

fun String.parseCsvBool(trueValue: String = "y"): Boolean {
    return equals(trueValue, true)
}
