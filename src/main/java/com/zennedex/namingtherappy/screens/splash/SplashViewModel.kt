package com.zennedex.namingtherappy.screens.splash

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zennedex.namingtherappy.database.importer.DatabaseImporterFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {
    val importCompleted: MutableLiveData<Boolean> = MutableLiveData(false)

    fun startImport(applicationContext: Context) {
        viewModelScope.launch {
            // Reading the CSV files and writing the database happen off the main thread.
            withContext(Dispatchers.IO) {
                DatabaseImporterFactory().get(applicationContext).start()
                // postValue is used because this runs on an IO thread.
                importCompleted.postValue(true)
            }
        }
    }
}
