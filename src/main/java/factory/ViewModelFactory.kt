package factory

import android.app.Application
import androidx.lifecycle.ViewModelProvider

/**
 * The mini app's view-model factory: each of its view models (home, verify, sell mode, Bluetooth
 * pairing) is made with the Application, as AndroidViewModelFactory makes them. One instance is
 * shared.
 */
class ViewModelFactory private constructor(application: Application) :
    ViewModelProvider.AndroidViewModelFactory(application) {

    companion object {
        @Volatile
        private var instance: ViewModelFactory? = null

        fun getInstance(application: Application): ViewModelFactory =
            instance ?: synchronized(this) {
                instance ?: ViewModelFactory(application).also { instance = it }
            }
    }
}
