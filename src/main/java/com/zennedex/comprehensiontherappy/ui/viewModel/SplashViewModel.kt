package com.zennedex.comprehensiontherappy.ui.viewModel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennedex.comprehensiontherappy.database.importer.DatabaseImporterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : ViewModel() {

    val importCompleted = MutableLiveData(false)

    fun startImport(applicationContext: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                DatabaseImporterFactory().get(applicationContext).start()
                // postValue because this runs on an IO thread; it is reached only if start()
                // returns, so a throw leaves importCompleted false.
                importCompleted.postValue(true)
            }
        }
    }
}
