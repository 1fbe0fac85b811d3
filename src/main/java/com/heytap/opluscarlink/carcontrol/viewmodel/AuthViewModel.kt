/*
 * Runs the car authorization screen's background work and reports outcomes through two LiveData
 * fields: resultLiveData carries a code and a message, and codeLiveData carries a company lookup
 * code. Rejecting or confirming authorization goes through CarStateManager on ioDispatcher.
 * Binding goes through CarFusionDataUseCase. Card subscription either opens a panel directly or
 * launches an activity and suspends until handleActivityResult resumes it, so the host activity
 * must forward its results here. A dialog suspends until a button is pressed or it is cancelled,
 * and a timer posts a timeout failure after 12 seconds.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.utils.CardRequestUtils
import com.heytap.opluscarlink.carcontrol.view.AddCarControlCardActivity
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.heytap.opluscarlink.commonlayer.utils.CallbackTimerTask
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2
import java.util.Timer
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import dialog.CoUIAlertDialogBuilder

class AuthViewModel @JvmOverloads constructor(
    private val ctx: Application,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel(ctx) {

    /**
     * Codes posted here are 1 with an empty message after a rejection, the code and msg of each
     * confirm result, and 4 with the abnormal data string when the timer fires.
     */
    val resultLiveData = MutableLiveData<Pair<Int, String>>()

    /**
     * Receives 0 when company info is found, 6010 when it is missing, and 6004 when the fetch
     * fails or takes longer than 2 seconds.
     */
    val codeLiveData = MutableLiveData<Int>()

    /**
     * Holds the dialog currently shown so that a later showSubscribeDialog call or a coroutine
     * cancellation can close it.
     */
    private var subscribeDialog: AlertDialog? = null

    private val carFusionDataUseCase by lazy {
        CarFusionDataUseCase(CarFusionDataManager)
    }

    /**
     * Only one subscribe call waits for an activity result at a time, and handleActivityResult
     * resumes it.
     */
    private var pendingContinuation: CancellableContinuation<Int>? = null

    internal var timer: Timer? = null

    /**
     * Stops a pending timeout so it cannot post a result after the ViewModel is cleared.
     */
    override fun onCleared() {
        LogUtils2.logInfo(TAG, "onCleared.")
        timer?.cancel()
        timer = null
    }

    /**
     * A null or empty id returns without work. Failures are only logged, so resultLiveData gets
     * nothing when rejection throws.
     */
    fun cancel(companyId: String?) {
        if (companyId.isNullOrEmpty()) {
            LogUtils2.logInfo(TAG, "companyId is null or empty")
            return
        }
        viewModelScope.launch(ioDispatcher) {
            try {
                val carStateManager = CarStateManager.getInstance()
                carStateManager.rejectAuthorization(companyId = companyId)
                resultLiveData.postValue(Pair(1, ""))
            } catch (e: Exception) {
                LogUtils2.logInfo(TAG, "cancel with error : ${e.message}")
            }
        }
    }

    /**
     * collect posts every result the flow emits and keeps this coroutine alive until the flow
     * completes or throws.
     */
    fun confirm(companyId: String?) {
        if (companyId.isNullOrEmpty()) {
            LogUtils2.logInfo(TAG, "companyId is null or empty")
            return
        }
        viewModelScope.launch(ioDispatcher) {
            try {
                val carStateManager = CarStateManager.getInstance()
                carStateManager.confirmAuthorization(companyId = companyId).collect() { result ->
                    resultLiveData.postValue(Pair(result.code, result.msg))
                }
            } catch (e: Exception) {
                LogUtils2.logInfo(TAG, "confirm error: ${e.message}")
            }
        }
    }

    /**
     * withTimeout throws after 2000 ms, and the Throwable catch turns that into 6004, the same as
     * any other fetch failure. The lookup afterwards reads from the manager with the given id,
     * which may be null.
     */
    suspend fun fetchCompanyInfo(companyId: String?) {
        try {
            withTimeout(2000L) {
                CompanyInfoManager.getInstance().fetchCompanyInfo()
            }
            val companyInfo = CompanyInfoManager.getInstance().getCompanyInfo(companyId)
            if (companyInfo == null) {
                LogUtils2.logErrorWithTag(TAG, "companyInfo is null")
                codeLiveData.postValue(6010)
            } else {
                codeLiveData.postValue(0)
            }
        } catch (throwable: Throwable) {
            codeLiveData.postValue(6004)
        }
    }

    /**
     * Builds the aggregation data from the car's company id, car id, type code and name, and tags
     * it with the current account id and the car control flag.
     */
    suspend fun autoBind(info: CarInfo): CarFusionData? {
        LogUtils2.logDebugLong("AuthViewModel", "autoBind:$info")
        return carFusionDataUseCase.autoBind(
            AccountManager.getInstance().getSsoid(),
            FusionFlag.CarControlFlag,
            CommonAggregationData(
                info.companyId,
                info.carId,
                info.typeCode,
                info.name
            ),
            info.name,
            info.image,
            null
        )
    }

    /**
     * Null arguments become empty strings. If either binding returns null, nothing is linked and
     * null is returned. Otherwise the key device is linked to the control device and the control
     * device id is returned.
     */
    suspend fun handBind(
        carGuid: String?,
        carKey: String?,
        theme: String?
    ): Int? {
        LogUtils2.logDebugLong("AuthViewModel", "handBind:$carGuid,$carKey,$theme")
        val carControlData = carFusionDataUseCase.autoBind(
            FusionFlag.CarControlFlag,
            carGuid ?: "",
            carKey ?: ""
        )
        val carKeyData = carFusionDataUseCase.autoBind(
            FusionFlag.BluetoothCarKeyFlag,
            carGuid ?: "",
            theme ?: ""
        )
        if (carControlData == null || carKeyData == null) {
            return null
        }
        carFusionDataUseCase.handBind(
            carControlData.deviceId,
            carKeyData.deviceId,
            FusionFlag.BluetoothCarKeyFlag
        )
        return carControlData.deviceId
    }


    fun bindCarControlService() {
        viewModelScope.launch(ioDispatcher) {
            ControlServiceManager.bind(ControlServiceManager.instance)
        }
    }

    /**
     * Reads only the first emission and returns true only when it equals 2.
     */
    suspend fun isCanSubscribe(): Boolean {
        val subscribeInfo = CardRequestUtils.queryAllSubscribedCards().first()
        val result = subscribeInfo == 2
        LogUtils2.logDebugLong("AuthViewModel", "isCanSubscribe:$result")
        return result
    }

    /**
     * Returns the panel result when subscription is enabled. Otherwise it returns the Int result
     * code delivered through handleActivityResult.
     */
    suspend fun subscribe(context: BaseTransparentActivity): Any? {
        if (CardRequestUtils.isSubscribeEnable(context)) {
            return CardRequestUtils.openPanelAndSubscribe(context)
        } else {
            // Resumed with the result code in handleActivityResult
            return suspendCancellableCoroutine<Int> { continuation ->
                pendingContinuation?.cancel()
                // An earlier waiting caller has just been cancelled, so replacing it leaves no
                // orphaned coroutine.
                pendingContinuation = continuation
                ComponentUtils.startActivityResultSafely(
                    context,
                    Intent(
                        context,
                        AddCarControlCardActivity::class.java
                    ), RESULT_CODE_FOR_ADD_CAR_CONTROL_CARD_ACTIVITY
                )
            }
        }
    }

    /**
     * Other request codes are ignored. Clearing the field after resuming keeps a repeated result
     * from resuming the same continuation twice.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils2.logDebugLong("AuthViewModel", "onActivityResult:$requestCode,$resultCode")
        when (requestCode) {
            RESULT_CODE_FOR_ADD_CAR_CONTROL_CARD_ACTIVITY -> {
                pendingContinuation?.resume(resultCode)
                pendingContinuation = null
            }
        }
    }

    /**
     * Returns true for the add button and false for the not-yet button or a cancel. The first of
     * these to happen wins.
     */
    suspend fun showSubscribeDialog(context: BaseTransparentActivity): Boolean {
        return suspendCancellableCoroutine<Boolean> {
            // Closes a dialog left over from an earlier call before building a new one.
            subscribeDialog?.cancel()
            subscribeDialog = null
            // If the caller's coroutine is cancelled, the dialog is dismissed so it does not
            // outlive the waiting code.
            it.invokeOnCancellation {
                subscribeDialog?.dismiss()
                subscribeDialog = null
            }
            // Guards against resuming the continuation more than once
            val flow = MutableStateFlow(false)
            val builder = CoUIAlertDialogBuilder(context)
            builder.setTitle(R.string.open_success)
            builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
            builder.setMessage(R.string.open_success_message)
            builder.setNegativeButton(R.string.not_added_yet) { _, _ ->
                if (!flow.value) {
                    flow.value = true
                    it.resume(false)
                }
            }
            // The dialog is stored only after show(), so the cancellation handler and the next
            // call can reach it.
            subscribeDialog =
                builder.setOnCancelListener { _ ->
                    if (!flow.value) {
                        flow.value = true
                        it.resume(false)
                    }
                }
                    .setPositiveButton(R.string.add_now) { _, _ ->
                        if (!flow.value) {
                            flow.value = true
                            it.resume(true)
                        }
                    }.show()
        }
    }

    /**
     * Cancels any running timer first, so only one timeout is pending and each call restarts the
     * full 12 second window. The task runs on the timer's own thread, which is why it uses
     * postValue.
     */
    fun startTiming() {
        timer?.cancel()
        timer = Timer().apply {
            schedule(CallbackTimerTask {
                LogUtils2.logErrorWithTag(TAG, "Auth Time out");
                resultLiveData.postValue(
                    Pair(
                        4, ctx.getString(R.string.abnormal_data_failed)
                    )
                )
            }, 12_000L)
        }
    }

    companion object {
        private const val TAG = "AuthViewModel"
        /**
         * Request code used when launching the add card activity and matched in
         * handleActivityResult.
         */
        private const val RESULT_CODE_FOR_ADD_CAR_CONTROL_CARD_ACTIVITY = 123
    }

}
