/*
 * Runs the database import once, off the main thread, and reports the result as LiveData for the
 * splash screen to watch. startImport starts the work, and importCompleted changes from false to
 * true when the importer's start call returns.
 */
package com.zennedex.comprehensiontherappy.ui.viewModel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennedex.comprehensiontherappy.database.importer.DatabaseImporterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {

    val importCompleted = MutableLiveData(false)

    private var importJob: Job? = null

    fun startImport(applicationContext: Context) {
        // A recreated splash gets this model back, with its import under way or done.
        if (importJob != null) return
        importJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                DatabaseImporterFactory().get(applicationContext).start()
                // postValue rather than setValue, because this runs on an IO thread.
                importCompleted.postValue(true)
            }
        }
    }
}
