/*
 * Turns the callback-driven ControlSdkRepository into suspend calls and flows for one companyId.
 * Each request stores a fresh Channel in a slot on the ControlCallbackImpl returned for that
 * company, starts the repository request, and then waits on the channel until the callback side
 * delivers a reply. clearCallbacks detaches the listener and channel slots selected by a bit mask.
 */
package com.oplus.carlink.data.control

import appcheck.AppCheckResult
import com.oplus.carlink.data.controlsdk.ControlSdkRepository
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.Inquiry
import com.oplus.carlink.domain.entity.control.InquiryType
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class CarControlSdk(
    val companyId: String,
    val repository: ControlSdkRepository
) {
    /**
     * Adds a log line to a message callback, then passes each message on unchanged.
     */
    class OnVerify1(private val callback: (ControlMessage) -> Unit): (ControlMessage) -> Unit {
        override fun invoke(it: ControlMessage) {
            LogUtils2.logInfo("CarControlSdkImpl", "on verify control callback.")
            callback.invoke(it)
        }
    }


    // Looked up from the manager on every access
    val callbackImpl: ControlCallbackImpl
        get() = ControlCallbackManager.instance.getOrCreateCallback(companyId)

    suspend fun checkCarAppAccountExpired(): AppCheckResult {
        val expiredChannel = Channel<Boolean>()
        val carInfoListChannel = Channel<List<CarInfo>>()
        callbackImpl.expiredChannel = expiredChannel
        callbackImpl.carInfoListChannel = carInfoListChannel
        repository.inquireCarInfo()
        // Channel() has no buffer, so a sender waits until this coroutine reaches the matching
        // receive. Expiry is received before the car list, so the callback side has to send them
        // in that order.
        val isExpired = expiredChannel.receive()
        val carInfoList = carInfoListChannel.receive()
        callbackImpl.expiredChannel = null
        callbackImpl.carInfoListChannel = null
        return AppCheckResult(carInfoList, isExpired)
    }

    fun clearCallbacks(mask: Int) {
        LogUtils2.logInfo("CarControlSdkImpl", "clear on: $mask")
        LogUtils2.logInfo("ControlSdkRepositoryImpl", "release.")
        val impl = callbackImpl
        // Each bit clears one slot and other bits are ignored. For example, mask 3 clears the
        // active status channel (2) and the secondary listener (1) but keeps the primary listener.
        if ((mask and 2) == 2) {
            LogUtils2.logDebugLong("CarControlSdkImpl", "clear active car status")
            impl.activeStatusChannel = null
        }
        if((mask and 1) == 1) {
            impl.secondaryMessageListener = null
        }
        if((mask and 8) == 8) {
            impl.primaryMessageListener = null
        }
    }

    // 状态相关
    suspend fun getCarInfoList(): List<CarInfo> {
        // This is the same handshake as checkCarAppAccountExpired, but it waits only for the car
        // list.
        val carInfoListChannel = Channel<List<CarInfo>>()
        callbackImpl.carInfoListChannel = carInfoListChannel
        repository.inquireCarInfo()
        val carList = carInfoListChannel.receive()
        callbackImpl.carInfoListChannel = null
        return carList
    }

    fun getCarStatusListFlow(): Flow<List<CarStatus>> {
        val carStatusChannel = Channel<List<CarStatus>>()
        callbackImpl.carStatusChannel = carStatusChannel
        // The inquiry runs on a separate IO scope, so the flow is returned at once, before any
        // reply arrives.
        CoroutineScope(Dispatchers.IO).launch {
            val inquiry = Inquiry(InquiryType.INQUIRY_CAR_STATUS, "inquire car status")
            repository.remoteCall(ControlSdkRepository.CallbackType.INQUIRE, repository.gson.toJson(inquiry))
        }
        // The flow emits every status list sent into this channel until the channel is closed.
        return carStatusChannel.receiveAsFlow()
    }

    suspend fun activateCar(carStatusCallback: (List<CarStatus>) -> Unit) {
        val carStatusChannel = Channel<List<CarStatus>>()
        callbackImpl.activeStatusChannel = carStatusChannel
        // The collect call keeps this function suspended until the channel is closed. Clearing
        // with mask bit 2 only drops the slot reference.
        carStatusChannel.receiveAsFlow().collect {
            LogUtils2.logDebugLong("CarControlSdkImpl", "get car status active: $it")
            carStatusCallback.invoke(it)
        }
    }

}
