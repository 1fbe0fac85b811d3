package com.heytap.opluscarlink.carcontrol.viewmodel.base

import android.app.Application
import androidx.lifecycle.ViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.VerifySettingViewModel
import com.heytap.opluscarlink.carcontrol.rke.viewmodel.RKEBindCarViewModel
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import com.heytap.opluscarlink.carcontrol.rke.viewmodel.RKECarInfoViewModel

/**
 * The branches of [CarControlModelFactory.create] for the view models of the detail, skill, RKE,
 * verify-setting and mini-app screens. They stand here, out of the build, until those view models
 * build; then they go back into the factory's `when`, above its `else` (the verify-setting one
 * after StatementViewModel's, the others in this order).
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : ViewModel> createLaterModel(application: Application, modelClass: Class<T>): T? {
    when {
            VerifySettingViewModel::class.java.isAssignableFrom(modelClass) -> {
                return VerifySettingViewModel(application) as T
            }
            CarControlDetailViewModel::class.java.isAssignableFrom(modelClass) -> {
                return CarControlDetailViewModel(application) as T
            }
            RKEBindCarViewModel::class.java.isAssignableFrom(modelClass) -> {
                return RKEBindCarViewModel(application) as T
            }
            BluetoothPairViewModel::class.java.isAssignableFrom(modelClass) -> {
                return BluetoothPairViewModel(application) as T
            }
            RKECarInfoViewModel::class.java.isAssignableFrom(modelClass) -> {
                return RKECarInfoViewModel(application) as T
            }
    }
    return null
}
