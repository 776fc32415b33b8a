/*
 * Builds the AppViewModel with the application-scoped factory, calls its onAppForeground on every
 * resume, and clears the view model store on destroy.
 */
package com.melvino.app

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** The launcher: it holds the AppViewModel, whose public calls are the app's jobs. */
class MainActivity : Activity(), ViewModelStoreOwner {
    /**
     * A new store per activity instance, cleared in onDestroy, so each recreated activity gets a
     * fresh AppViewModel.
     */
    override val viewModelStore = ViewModelStore()
    lateinit var viewModel: AppViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[AppViewModel::class.java]
    }

    override fun onResume() {
        super.onResume()
        viewModel.onAppForeground()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModelStore.clear()
    }
}
