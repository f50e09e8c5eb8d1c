package com.zennedex.readingtherapy.database.importer

/**
 * Case-insensitive match against trueValues, so "YES" gives true and "no" or "" gives false.
 */
fun String.parseCsvBool(vararg trueValues: String = arrayOf("y", "yes")): Boolean {
    for (trueValue in trueValues) {
        if (this.equals(trueValue, ignoreCase = true)) return true
    }
    return false
}

/**
 * "a|b" becomes "a,b"; null stays null.
 */
fun String?.processCsvText(): String? = this?.replace('|', ',')
