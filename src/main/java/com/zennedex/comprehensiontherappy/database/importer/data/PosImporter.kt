/*
 * Inserts four fixed parts of speech into PosTable and records each one's row id in posMap, keyed
 * by its type; loadAllPos fills the same map from rows already stored instead of inserting.
 */
package com.zennedex.comprehensiontherappy.database.importer.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.zennedex.comprehensiontherappy.R
import com.zennedex.comprehensiontherappy.database.PosTable
import com.zennedex.comprehensiontherappy.database.model.Pos

class PosImporter(
    private val applicationContext: Context
) {
    val posMap = mutableMapOf<String, Long>()

    /**
     * onPosSaved runs once, after all four inserts have returned.
     */
    fun import(database: SQLiteDatabase, onPosSaved: () -> Unit) {
        importInternal(database)
        onPosSaved()
    }

    fun loadAllPos(database: SQLiteDatabase) {
        PosTable.getAll(database)
            .forEach { pos ->
                posMap[pos.type] = pos.id
            }
    }

    private fun importInternal(database: SQLiteDatabase) {
        addPos(database, Pos(applicationContext.getString(R.string.ct_pos_verbs), 1, "Verbs"))
        addPos(database, Pos(applicationContext.getString(R.string.ct_pos_adjectives), 2, "Adjectives"))
        addPos(database, Pos(applicationContext.getString(R.string.ct_pos_nouns), 3, "Nouns"))
        addPos(database, Pos(applicationContext.getString(R.string.ct_pos_custom), 4, "Custom"))
    }

    private fun addPos(database: SQLiteDatabase, pos: Pos) {
        val posId = PosTable.insert(database, pos)
        // PosTable.insert above is called even when the type is already mapped, so a second import
        // call inserts again while posMap keeps the ids from the first call.
        if (posMap[pos.type] != null) {
            // already stored internally, without need to be saved again
            return
        }

        posMap[pos.type] = posId
    }
}
