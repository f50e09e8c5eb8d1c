/*
 * Runs four database importers one after another on an IO thread and reports completion as
 * LiveData. startImport starts this work at most once per model, and importCompleted becomes true
 * only after the last importer's start call returns.
 */
package com.zennedex.languagetherapy

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennedex.comprehensiontherappy.database.importer.DatabaseImporterFactory
import com.zennedex.namingtherappy.database.importer.DatabaseImporterFactory as NamingDatabaseImporterFactory
import com.zennedex.readingtherapy.database.importer.DatabaseImporterFactory as ReadingDatabaseImporterFactory
import com.zennedex.therappylib.database.DatabaseImporterFactoryBase
import com.zennedex.therappylib.util.Log
import com.zennedex.writingtherapy.database.importer.DatabaseImporterFactory as WritingDatabaseImporterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {

    val importCompleted = MutableLiveData(false)

    /**
     * Set on the first call and never cleared, so every later call does nothing, even after the
     * import has finished.
     */
    private var importJob: Job? = null

    fun startImport(applicationContext: Context) {
        // A recreated splash gets this model back, with its import under way or done.
        if (importJob != null) return
        importJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The order is fixed: comprehension first, then naming, then writing, then
                // reading.
                val databaseImporterFactories = arrayOf<DatabaseImporterFactoryBase>(
                    DatabaseImporterFactory(),
                    NamingDatabaseImporterFactory(),
                    WritingDatabaseImporterFactory(),
                    ReadingDatabaseImporterFactory(),
                )

                for (databaseImporterFactory in databaseImporterFactories) {
                    Log.d("DatabaseImporter", "ViewModel: ${databaseImporterFactory::class.java.name} - start")
                    val databaseImporter = databaseImporterFactory.get(applicationContext)
                    // Each start call returns before the next factory is used. If one throws, the
                    // rest are skipped and importCompleted stays false.
                    databaseImporter.start()
                    Log.d("DatabaseImporter", "ViewModel: ${databaseImporterFactory::class.java.name} - done")
                }
                // Posted from the IO thread, once, after the whole loop.
                importCompleted.postValue(true)
            }
        }
    }
}
