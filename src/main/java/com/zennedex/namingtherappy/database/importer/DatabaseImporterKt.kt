/*
 * CSV cell helpers: a case-insensitive match against accepted true values, "y" and "yes" by
 * default, and "|" to comma conversion that passes null through.
 */
package com.zennedex.namingtherappy.database.importer

internal fun String.parseCsvBool(vararg trueValues: String = arrayOf("y", "yes")): Boolean {

    for (value in trueValues) {
        if (this.equals(value, ignoreCase = true)) {
            return true
        }
    }
    return false
}

internal fun String?.processCsvText(): String? = this?.replace('|', ',')
