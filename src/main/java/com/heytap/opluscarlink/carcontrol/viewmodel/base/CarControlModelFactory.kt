/*
 * Builds the car control view models, each receiving the Application held by a single shared
 * factory. Callers obtain the factory through getInstance, then hand it to a ViewModelProvider,
 * which calls create with the requested class. Create picks the matching constructor, and anything
 * unlisted goes to the default no-argument factory.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel.base

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.heytap.opluscarlink.carcontrol.rke.viewmodel.RKEBindCarViewModel
import com.heytap.opluscarlink.carcontrol.rke.viewmodel.RKECarInfoViewModel
import com.heytap.opluscarlink.carcontrol.view.multiskill.CarSkillViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.AuthViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.BindCarModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CalnoMexInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.ChangeCarViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CompanyInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.StatementViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.UnbindCarViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.VerifySettingViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.VerifyViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.WebViewModel
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel

class CarControlModelFactory : ViewModelProvider.NewInstanceFactory() {
    companion object {
        /**
         * Shared instance; stays null until the first getInstance call and then lives for the
         * whole process.
         */
        private var instance: CarControlModelFactory? = null
        /**
         * Only the first call's application is stored; later calls return the same factory and
         * ignore their argument.
         */
        fun getInstance(application: Application): CarControlModelFactory {
            if (instance == null) {
                val factory = CarControlModelFactory()
                factory.application = application
                instance = factory
            }
            return instance as CarControlModelFactory
        }
    }

    /**
     * Set only in getInstance; a factory built with its constructor directly throws
     * UninitializedPropertyAccessException as soon as create reaches a listed view model.
     */
    private lateinit var application: Application

    /**
     * Every listed branch returns a new instance, so any reuse of view models comes from the
     * ViewModelProvider store, not from here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tested top to bottom, and isAssignableFrom also matches when modelClass is
        // a subclass of a listed type, so the first listed supertype wins; keep that in mind when
        // adding or reordering entries.
        when {
            CarInfoViewModel::class.java.isAssignableFrom(modelClass) -> {
                return CarInfoViewModel(application) as T
            }
            CompanyInfoViewModel::class.java.isAssignableFrom(modelClass) -> {
                return CompanyInfoViewModel(application) as T
            }
            VerifyViewModel::class.java.isAssignableFrom(modelClass) -> {
                return VerifyViewModel(application) as T
            }
            AuthViewModel::class.java.isAssignableFrom(modelClass) -> {
                return AuthViewModel(application) as T
            }
            CarControlDetailViewModel::class.java.isAssignableFrom(modelClass) -> {
                return CarControlDetailViewModel(application) as T
            }
            WebViewModel::class.java.isAssignableFrom(modelClass) -> {
                return WebViewModel(application) as T
            }
            StatementViewModel::class.java.isAssignableFrom(modelClass) -> {
                return StatementViewModel(application) as T
            }
            CarSkillViewModel::class.java.isAssignableFrom(modelClass) -> {
                return CarSkillViewModel(application) as T
            }
            VerifySettingViewModel::class.java.isAssignableFrom(modelClass) -> {
                return VerifySettingViewModel(application) as T
            }
            RKEBindCarViewModel::class.java.isAssignableFrom(modelClass) -> {
                return RKEBindCarViewModel(application) as T
            }
            // BluetoothPairViewModel lives in another package but is still created with the same
            // application.
            BluetoothPairViewModel::class.java.isAssignableFrom(modelClass) -> {
                return BluetoothPairViewModel(application) as T
            }
            UnbindCarViewModel::class.java.isAssignableFrom(modelClass) -> {
                return UnbindCarViewModel(application) as T
            }
            RKECarInfoViewModel::class.java.isAssignableFrom(modelClass) -> {
                return RKECarInfoViewModel(application) as T
            }
            BindCarModel::class.java.isAssignableFrom(modelClass) -> {
                return BindCarModel(application) as T
            }

            CalnoMexInfoViewModel::class.java.isAssignableFrom(modelClass) -> {
                return CalnoMexInfoViewModel(application) as T
            }

            ChangeCarViewModel::class.java.isAssignableFrom(modelClass) -> {
                return ChangeCarViewModel(application) as T
            }
            else -> {
                // Unlisted classes fall back to NewInstanceFactory, which needs a public
                // no-argument constructor and does not pass the application.
                return super.create(modelClass)
            }
        }
    }


}
