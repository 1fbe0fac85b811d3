/*
 * Unbinds a car through CarControlManager on the IO dispatcher. The outcome is reported on
 * unbindResult as UNBIND_SUCCESS (1) or UNBIND_FAIL (-1).
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnbindCarViewModel(application: Application) : BaseViewModel(application) {
    // coroutine dispatcher.
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    // unbind result live data.
    val unbindResult = MutableLiveData<Int>()

    // unbind car action.
    fun unbindCar(carId: String?) {
        viewModelScope.launch(ioDispatcher) {
            LogUtils2.logDebugLong(TAG, "unbind car id :$carId")
            // A null carId is passed through unchanged. Only the Boolean result decides which code
            // gets posted.
            val ret = CarControlManager.getInstance().unBindCar(carId)
            if (ret) {
                // postValue hands the value to the main thread. Several quick posts can merge, so
                // observers may see only the last one.
                unbindResult.postValue(UNBIND_SUCCESS)
            } else {
                unbindResult.postValue(UNBIND_FAIL)
                LogUtils2.logDebugLong(TAG, "unbind car fail")
            }

        }
    }

    companion object {
        private const val TAG = "RKEBindCarViewModel"
        /**
         * Public so callers can compare unbindResult values against these codes.
         */
        const val UNBIND_SUCCESS = 1
        const val UNBIND_FAIL = -1
    }
}
