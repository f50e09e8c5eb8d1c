/*
 * Runs the database import once per view model on the IO dispatcher. When start returns, it
 * reports completion by setting importCompleted to true.
 */
package com.zennedex.namingtherappy.screens.splash

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zennedex.namingtherappy.database.importer.DatabaseImporterFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {
    /**
     * Starts false. It becomes true only after the importer's start has returned, and is set with
     * postValue because that happens off the main thread.
     */
    val importCompleted: MutableLiveData<Boolean> = MutableLiveData(false)

    private var importJob: Job? = null

    fun startImport(applicationContext: Context) {
        // A recreated splash gets this model back, with its import under way or done.
        if (importJob != null) return
        // viewModelScope cancels this job when the model is cleared.
        importJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                DatabaseImporterFactory().get(applicationContext).start()
                importCompleted.postValue(true)
            }
        }
    }
}
