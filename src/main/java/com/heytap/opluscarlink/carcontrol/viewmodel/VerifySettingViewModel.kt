/*
 * Loads and saves a per-key user-verification interval for a settings screen, with all work
 * running on the IO dispatcher inside viewModelScope. getVerifySettingParams reads the key's
 * UaData through CarLinkCarControlCenter, maps its bypass level to an RKEVerifyParam and posts it
 * to verifyParams. saveVerifySettingParams sends a chosen interval back and posts the outcome to
 * saveResult. Saving is routed by control type: the RKE type goes through the rkeSdkProcessor
 * flow, and the TORDEREN type turns the interval into a UaData level and enable flag. Results
 * arrive on callbacks or a background coroutine, so both LiveData fields are set with postValue.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.heytap.opluscarlink.CarLinkCarControlCenter
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.SetKeyUaRequest
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import com.oplus.carlink.domain.utils.LogUtils2.logDebugLong
import com.oplus.carlink.domain.utils.LogUtils2.logErrorWithTag
import com.oplus.carlink.domain.utils.LogUtils2.logErrorWithThrowable
import com.oplus.carlink.domain.utils.LogUtils2.logInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.torderen.android.digitalkey.UaData
import androidx.lifecycle.viewModelScope

class VerifySettingViewModel(ctx: Application) : BaseViewModel(ctx) {

    private val ioDispatcher = Dispatchers.IO
    /**
     * Holds -1 when verification is off or no data came back, 0 for every time, or 60, 180 or 300
     * for bypass levels 1 to 3. Nothing is posted when the callback reports an error.
     */
    val verifyParams = MutableLiveData<RKEVerifyParam>()
    val saveResult = MutableLiveData<Boolean>()
    val items = ArrayList<Any>()

    fun bindCarControlService() {
        viewModelScope.launch(ioDispatcher) {
            ControlServiceManager.bind(ControlServiceManager.instance)
        }
    }

    override fun onCleared() {
        logInfo(TAG, "onCleared.")
    }

    /**
     * controlType is not read, so every key type is queried through requestCarInfo.
     */
    fun getVerifySettingParams(digitalKeyId: String?, controlType: String) {
        viewModelScope.launch(ioDispatcher) {
            if (digitalKeyId != null) {
                try {
                    CarLinkCarControlCenter.requestCarInfo(digitalKeyId,
                            object : CarControlCallback<UaData> {
                                override fun onResult(result: UaData?) {
                                    logDebugLong(TAG, "getKeyUAEnabled UAData:$result")
                                    // For example, a status-on result with mBypassDuration 2 gives
                                    // RKEVerifyParam(180, minute string, 3). Status on with any
                                    // level outside 1 to 3 gives 0 with the every-time string.
                                    val verifyParam = if (result != null && result.mStatus) {
                                        when (result.mBypassDuration) {
                                            1 -> RKEVerifyParam(60, R.string.verify_duration_minute_v2, 1)
                                            2 -> RKEVerifyParam(180, R.string.verify_duration_minute_v2, 3)
                                            3 -> RKEVerifyParam(300, R.string.verify_duration_minute_v2, 5)
                                            else -> RKEVerifyParam(0, R.string.verify_duration_every_time)
                                        }
                                    } else {
                                        // A null result and mStatus false both give -1, which a
                                        // later save turns back into a disabled UaData.
                                        RKEVerifyParam(-1, R.string.verify_duration_every_time)
                                    }
                                    verifyParams.postValue(verifyParam)
                                }

                                override fun onError(errorCode: Int, errorMsg: String, additionalInfo: String) {
                                    logErrorWithTag(TAG, "get ua data error:$errorCode")
                                }
                            })
                } catch (e: Throwable) {
                    // Only exceptions thrown directly by requestCarInfo are caught here, and no
                    // verifyParams value is posted for them.
                    logErrorWithThrowable(TAG, "get ua data error", e)
                }
            } else {
                logErrorWithTag(TAG, "digitalKeyId is null when get verify setting")
            }
        }
    }

    fun saveVerifySettingParams(internal: Int, digitalKeyId: String?, controltype: String) {
        viewModelScope.launch(ioDispatcher) {
            if (digitalKeyId != null) {
                // A controltype that matches neither RKE nor TORDEREN does nothing: there is no
                // save, no log and no saveResult.
                if (controltype == ControlType.RKE.type) {
                    // collect suspends this coroutine until the flow completes, so each emitted
                    // Boolean is posted in turn.
                    CarStateManager.instance.rkeSdkProcessor
                            .setUserAuthenticationGracePeriod(digitalKeyId, internal.toLong())
                            .collect {
                                logInfo(TAG, "save setting result:$it")
                                saveResult.postValue(it)
                            }
                } else if (controltype == ControlType.TORDEREN.type) {
                    try {
                        // Grace period in minutes mapped to the TORDEREN bypass level
                        val level = when (internal / 60) {
                            1 -> 1
                            3 -> 2
                            5 -> 3
                            else -> 0
                        }
                        // The sign sets the flag. Interval 0 gives UaData(0, true), and -1 gives
                        // UaData(0, false), which mirrors how values are read.
                        val uaData = UaData(level, internal >= 0)
                        val callback = object : CarControlCallback<Void> {
                            override fun onResult(result: Void?) {
                                logDebugLong(TAG, "setKeyUAEnabled success:$result")
                                saveResult.postValue(true)
                            }

                            override fun onError(errorCode: Int, errorMsg: String, additionalInfo: String) {
                                logErrorWithTag(TAG, "setKeyUAEnabled failed, errorCode:$errorCode")
                                saveResult.postValue(false)
                            }
                        }
                        val request = SetKeyUaRequest(
                                digitalKeyId,
                                uaData,
                                callback)
                        // The same callback is both inside the request and passed to safeCall. On
                        // this path, saveResult is set only by that callback or by the catch
                        // below.
                        CarLinkCarControlCenter.safeCall(callback, request)
                    } catch (e: Throwable) {
                        logErrorWithThrowable(TAG, "setKeyUAEnabled failed, $e", e)
                        // A thrown exception is reported like a callback error, as false.
                        saveResult.postValue(false)
                    }
                }
            } else {
                logErrorWithTag(TAG, "digitalKeyId is null when save verify setting")
            }
        }
    }

    companion object {
        private const val TAG = "VerifySettingViewModel"
    }
}
