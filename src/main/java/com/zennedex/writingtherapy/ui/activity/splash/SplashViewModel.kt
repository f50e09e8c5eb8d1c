/*
 * Runs a database import once, off the main thread: startImport launches a viewModelScope
 * coroutine that builds the importer on the IO dispatcher, runs it, then flips importCompleted to
 * true.
 */
package com.zennedex.writingtherapy.ui.activity.splash

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennedex.writingtherapy.database.importer.DatabaseImporterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {
    val importCompleted = MutableLiveData(false)

    /**
     * Set on the first call and never cleared, so every later call returns early.
     */
    private var importJob: Job? = null

    fun startImport(applicationContext: Context) {
        // A recreated splash gets this model back, with its import under way or done.
        if (importJob != null) return

        importJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {

                val importer = DatabaseImporterFactory().get(applicationContext)
                importer.start()

                // postValue is used because this runs on an IO thread.
                importCompleted.postValue(true)
            }
        }
    }
}
