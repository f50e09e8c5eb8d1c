/*
 * Declares a single start call through which an import is run.
 */
package com.zennedex.therappylib.database

interface DatabaseImporterBase {

    fun start()
}
