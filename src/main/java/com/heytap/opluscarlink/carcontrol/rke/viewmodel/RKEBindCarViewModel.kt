/*
 * Runs the digital-key bind steps on IO coroutines in viewModelScope. Each outcome goes out
 * through statusLiveData with postValue, because the work runs off the main thread. loadData
 * signals readiness only after CarControlManager has loaded. bindCar reports whether the key's car
 * was activated. refreshCar posts only when the car is already cached.
 */
package com.heytap.opluscarlink.carcontrol.rke.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Binds the digital-key car of [com.heytap.opluscarlink.carcontrol.rke.view.AddCarRKEActivity].
 * statusLiveData carries the page status the activity reacts to: 5 ready to bind, 11 bound,
 * 3 bind failed, 2 the car is already in the car list.
 */
class RKEBindCarViewModel(applicationCtx: Application) : BaseViewModel(applicationCtx) {

    private val ioContext = Dispatchers.IO

    val statusLiveData = MutableLiveData<Int>()

    fun loadData() {
        viewModelScope.launch(ioContext) {
            CarControlManager.getInstance().load()
            statusLiveData.postValue(5)
        }
    }

    fun bindCar(digitalKeyId: String?) {
        viewModelScope.launch(ioContext) {
            // A null key id counts as a failure without calling the manager, so bindCar(null)
            // posts 3.
            val bound = digitalKeyId != null && CarControlManager.getInstance().activeRkeCarInfo(digitalKeyId)
            LogUtils2.logDebugLong("RKEBindCarViewModel", "bindCar $digitalKeyId: $bound")
            statusLiveData.postValue(if (bound) 11 else 3)
        }
    }

    fun refreshCar(digitalKeyId: String?) {
        viewModelScope.launch(ioContext) {
            val cars = CarControlManager.getInstance().getCachedCarInfo(digitalKeyId)
            // Posts nothing when the cache is null or lacks the id, leaving the last status in
            // place.
            if (cars?.any { it.carId == digitalKeyId } == true) {
                statusLiveData.postValue(2)
            }
        }
    }
}
