package com.zennedex.writingtherapy.ui.activity.splash

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennedex.writingtherapy.database.importer.DatabaseImporterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {
    val importCompleted = MutableLiveData(false)

    fun startImport(applicationContext: Context) {

        viewModelScope.launch {
            // The import runs off the main thread.
            withContext(Dispatchers.IO) {

                val importer = DatabaseImporterFactory().get(applicationContext)
                importer.start()

                // postValue is used rather than setValue because this runs on an IO thread;
                // observers receive true on the main thread.
                importCompleted.postValue(true)
            }
        }
    }
}
