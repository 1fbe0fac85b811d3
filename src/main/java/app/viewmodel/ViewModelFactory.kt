/*
 * Builds ViewModels by matching the requested class against the modelClass of each
 * ViewModelInitializer given to the constructor. It invokes the matching initializer with the
 * creation extras, which fit the callback's parameter because they are a ButtonAdapter subclass.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(
    vararg initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // Every matching initializer is invoked; the last one decides the result
        for (initializer in initializers) {
            if (initializer.modelClass == modelClass) {
                viewModel = initializer.initializer.invoke(extras) as? T
            }
        }
        viewModel?.also {
            return it
        }
        // Reached when no initializer matches the requested class.
        throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
