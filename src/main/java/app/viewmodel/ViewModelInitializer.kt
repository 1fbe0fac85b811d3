/*
 * Pairs a ViewModel class with the callback that ViewModelFactory invokes to create it.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import gb.Callback1

class ViewModelInitializer<T : ViewModel>(
    val modelClass: Class<T>,
    val initializer: Callback1<ButtonAdapter, T>
)
