/*
 * Turns agent callbacks into sends on optional coroutine channels and calls to two message
 * listeners. Each data callback starts fire-and-forget GlobalScope coroutines that read a channel
 * property and send to it only if it is set; otherwise the data is dropped. Consumers must assign
 * the channels and listeners before callbacks arrive. Sends made in separate launches have no
 * guaranteed order relative to each other. Control messages skip coroutines and are delivered
 * synchronously on the calling thread.
 */
package com.oplus.carlink.data.control

import agent.AgentEventListener
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.SwitchCarResult
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * Control callback implementation
 */
class ControlCallbackImpl : AgentEventListener {

    companion object {
        const val TAG = "ControlCallbackImpl"
    }

    /**
     * Gets whole lists. A single CarInfo is wrapped in a one-element list, and an empty list is
     * sent when the account expires.
     */
    var carInfoListChannel: Channel<List<CarInfo>>? = null

    var carStatusChannel: Channel<List<CarStatus>>? = null

    var activeStatusChannel: Channel<List<CarStatus>>? = null

    /**
     * Gets true on account expiry and false on every car info or car info list callback, even one
     * with no data.
     */
    var expiredChannel: Channel<Boolean>? = null

    /**
     * Called before the secondary listener, on the callback's thread.
     */
    var primaryMessageListener: ((msg: ControlMessage) -> Unit)? = null

    var secondaryMessageListener: ((msg: ControlMessage) -> Unit)? = null

    /**
     * Notify car info.
     */
    override fun onCarInfo(carInfo: CarInfo?) {
        LogUtils2.logDebugLong(TAG, "notify car info")
        // The send may suspend until the channel accepts it, so launching keeps the callback from
        // blocking.
        GlobalScope.launch {
            if (carInfo != null) {
                carInfoListChannel?.send(listOf(carInfo))
            }
        }

        GlobalScope.launch {
            expiredChannel?.send(false)
        }
    }

    override fun onUnbind() {
    }

    /**
     * Callback to notify when account is expired
     */
    override fun onAccountExpired() {
        LogUtils2.logInfo(TAG, "car account expired!")
        GlobalScope.launch {
            // Sending both values in one coroutine keeps the expiry flag ahead of the empty list.
            expiredChannel?.send(true)
            carInfoListChannel?.send(listOf())
        }
    }

    /**
     * Notify car control message
     */
    override fun onControlMessage(message: ControlMessage?) {
        LogUtils2.logDebugLong(TAG, "notify car control message")
        if (message == null) {
            LogUtils2.logErrorWithTag(TAG, "control message is null!")
            return
        }
        primaryMessageListener?.invoke(message)
        secondaryMessageListener?.invoke(message)
    }

    /**
     * Notify car status list
     */
    override fun onCarStatusList(statusList: List<CarStatus>?) {
        LogUtils2.logDebugLong(
            TAG, "notify car status list, channel null? ${carStatusChannel == null}," +
                    " active channel null? ${activeStatusChannel == null}"
        )
        GlobalScope.launch {
            // A null or empty list is not forwarded to the full status channel.
            if (!statusList.isNullOrEmpty()) {
                carStatusChannel?.send(statusList)
            }
        }
        GlobalScope.launch {
            // For example, statuses [a active, b inactive] send [a]. If none are active, only a
            // log line is written.
            val activeList = statusList?.filter { it.isActive() }
            if (activeList.isNullOrEmpty()) {
                LogUtils2.logInfo(TAG, "current active status list is empty")
            } else {
                activeStatusChannel?.send(activeList)
            }
        }
    }

    /**
     * Notify car status
     */
    override fun onCarStatus(carStatus: CarStatus?) {
        LogUtils2.logDebugLong(TAG, "notify car status")
        if (carStatus == null) {
            LogUtils2.logInfo(TAG, "car status is null!")
            return
        }

        GlobalScope.launch {
            carStatusChannel?.send(listOf(carStatus))
        }

        GlobalScope.launch {
            // An inactive status reaches only carStatusChannel.
            if (carStatus.isActive()) {
                activeStatusChannel?.send(listOf(carStatus))
            }
        }
    }

    /**
     * Notify car information list
     */
    override fun onCarInfoList(carInfoList: List<CarInfo>?) {
        LogUtils2.logDebugLong(TAG, "notify car info list")
        GlobalScope.launch {
            // A null or empty list is not forwarded, but expiredChannel still gets false below.
            if (!carInfoList.isNullOrEmpty()) {
                carInfoListChannel?.send(carInfoList)
            }
        }

        GlobalScope.launch {
            expiredChannel?.send(false)
        }
    }

    override fun onSwitchCarResult(result: SwitchCarResult?) {}

    override fun onCarControlConnected() {
        LogUtils2.logDebugLong(TAG, "connected")
    }

    override fun onSubscribe() {
    }

    override fun onAuth() {
    }

}
