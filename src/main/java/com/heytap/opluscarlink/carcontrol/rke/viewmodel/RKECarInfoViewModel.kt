/*
 * Forwards car-info change results from the car control service to the UI, and asks the service to
 * refresh car info off the main thread. Callbacks arrive through the ControlListener methods, and
 * only onCarInfoChanged does anything. It posts the outcome to carInfoLiveData, which observers
 * read. onCleared detaches the model from CarControlManager.
 */
package com.heytap.opluscarlink.carcontrol.rke.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.utils.LogUtils2
import listener.ControlListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RKECarInfoViewModel(applicationCtx: Application) : BaseViewModel(applicationCtx), ControlListener {

    private val ioContext = Dispatchers.IO

    /**
     * Holds a pair of a success flag (carCode equal to 0) and the message from the service; for
     * example, code 0 with message "ok" becomes (true, "ok").
     */
    val carInfoLiveData = MutableLiveData<Pair<Boolean, String>>()

    override fun onCarInfoChanged(
        carCode: Int,
        carInfoResult: CarInfoResult?,
        message: String,
    ) {
        LogUtils2.logDebugLong(
            "RKECarInfoViewModel",
            "onCarInfoChanged.code:$carCode , carInfoResult:$carInfoResult, message:$message"
        )
        // postValue is used rather than setValue because it is allowed from a non-main thread;
        // rapid successive posts may collapse so observers see only the latest pair.
        carInfoLiveData.postValue((carCode == 0) to message)
    }

    override fun onControlServiceLost() {
    }

    override fun onCarStatusChanged(
        vin: String?,
        channelCode: Int,
        statusResult: CarStatusResult?,
        message: String,
    ) {
    }

    override fun onCarActiveTask(task: ActiveTask?) {

    }

    override fun onControlResult(channelCode: Int, controlResult: ControlResult?, message: String) {

    }

    override fun onControlServiceReady() {

    }

    override fun onCarActiveResult(carCode: Int, message: String) {

    }

    override fun onCleared() {
        LogUtils2.logDebugLong("RKECarInfoViewModel", "onCleared.")
        // Detaches this listener so the manager stops calling into a model whose scope is already
        // cancelled.
        CarControlManager.getInstance().removeControlCallback(this)
    }

    /**
     * Returns nothing itself; observers learn the outcome only when onCarInfoChanged posts to
     * carInfoLiveData.
     */
    fun updateCarInfo() {
        // The manager call runs on the IO dispatcher inside viewModelScope, so it is cancelled
        // with the model and never blocks the main thread.
        viewModelScope.launch(ioContext) {
            LogUtils2.logDebugLong("RKECarInfoViewModel", "Start update car info.")
            CarControlManager.getInstance().updateCarInfo()
        }
    }
}
