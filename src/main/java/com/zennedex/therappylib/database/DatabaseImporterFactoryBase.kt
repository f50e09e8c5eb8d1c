/*
 * Defines how an importer is obtained from an application context.
 */
package com.zennedex.therappylib.database

import android.content.Context

interface DatabaseImporterFactoryBase {

    fun get(applicationContext: Context): DatabaseImporterBase
}
