package com.zennedex.readingtherapy.ui.activity.splash

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zennedex.readingtherapy.database.importer.DatabaseImporterFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {

    /**
     * Stays false until the import returns. postValue is needed because it is set from an IO
     * thread.
     */
    val importCompleted = MutableLiveData(false)

    private var importJob: Job? = null

    fun startImport(applicationContext: Context) {
        // A recreated splash gets this model back, so only the first call starts the import. The
        // job is cancelled when the ViewModel is cleared.
        if (importJob != null) return
        importJob = viewModelScope.launch() {
            withContext(Dispatchers.IO) {
                DatabaseImporterFactory().get(applicationContext).start()
                importCompleted.postValue(true)
            }
        }
    }


}
