/*
 * Adapts CompanyInfoRepository calls for one companyId onto a ControlRepository, turning its
 * asynchronous replies into channels, flows and lambdas. Each request first stores a channel or
 * callback on the ControlCallbackImpl looked up for companyId, then calls the repository, and
 * replies are read back through those stored fields. A newer request replaces the field set by an
 * earlier one, and clear() releases the repository and empties the fields chosen by a bitmask.
 */
package com.oplus.carlink.data.control

import android.os.RemoteException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlTask
import model.CarAppAccountState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import repository.CompanyInfoRepository
import repository.ControlRepository

class CarControlSdkImpl(val companyId: String, val controlService: ControlRepository) :
    CompanyInfoRepository {

    @Throws(RemoteException::class)
    override fun activateCar(carIds: List<String>, carStatusCallback: (List<CarStatus>) -> Unit): ActiveTask {
        val statusChannel = Channel<List<CarStatus>>()
        // Closing the previous channel completes its flow, so the earlier collector coroutine ends
        // instead of waiting forever.
        getControlCallback().activeCarChannel?.close()
        getControlCallback().activeCarChannel = statusChannel
        // GlobalScope lets the collector outlive this call; it stops only when this channel is
        // closed by a later activateCar or by clear with bit 2.
        GlobalScope.launch {
            statusChannel.receiveAsFlow().collect(StatusCollector(carStatusCallback))
        }
        return controlService.activate(carIds)
    }

    override fun clear(filter: Int) {
        LogUtils2.debug("CarControlSdkImpl", "clear on: $filter")
        // release() runs for every filter value, including 0, before any field is cleared.
        controlService.release()
        val controlClb = getControlCallback()
        // 2: active car status, 1: control message callback, 8: verify callback
        if ((filter and 2) == 2) {
            LogUtils2.debug("CarControlSdkImpl", "clear active car status")
            controlClb.activeCarChannel?.close()
            controlClb.activeCarChannel = null
        }
        if ((filter and 1) == 1) {
            controlClb.controlMessageCallback = null
        }
        if ((filter and 8) == 8) {
            controlClb.verifyCallback = null
        }
    }

    override fun getCarStatusList(): List<CarStatus> {
        return listOf()
    }

    override suspend fun checkCarAppAccountExpired(): CarAppAccountState {
        val accountChl = Channel<Boolean>()
        val carInfoChl = Channel<List<CarStatus>>()
        // Both channels are stored before the query is sent; the account answer is awaited first,
        // then the car list, and both fields are reset afterwards.
        getControlCallback().accountChannel = accountChl
        getControlCallback().carInfoChannel = carInfoChl
        controlService.queryAccountAndCarInfo()
        val isBind = accountChl.receive()
        val carList = carInfoChl.receive()
        getControlCallback().accountChannel = null
        getControlCallback().carInfoChannel = null
        return CarAppAccountState(carList, isBind)
    }

    @Throws(RemoteException::class)
    override fun executeControl(
        controlInstruction: ControlInstruction,
        responseChannel: Channel<ControlTask>?
    ): ControlTask {
        // The optional response channel is passed straight through; this class never reads from
        // it.
        return controlService.sendInstruction(controlInstruction, responseChannel)
    }

    override fun setControlMessageCallback(controlMessageCallback: ((ControlMessage) -> Unit)?) {
        getControlCallback().controlMessageCallback = controlMessageCallback
    }

    override fun getCarStatusListFlow(): Flow<List<CarStatus>> {
        val carStatusChannel = Channel<List<CarStatus>>()
        // Replaces any earlier car-status channel without closing it.
        getControlCallback().carStatusChannel = carStatusChannel
        // The query runs on an IO coroutine so the flow is returned at once; values appear only
        // when something sends to the stored channel.
        CoroutineScope(Dispatchers.IO).launch {
            controlService.queryCarStatusList()
        }
        return carStatusChannel.receiveAsFlow()
    }

    @Throws(RemoteException::class)
    override fun onVerify(result: String, callback: (ControlMessage) -> Unit) {
        // The wrapper logs each verify reply before forwarding it, and is stored before the result
        // is sent.
        getControlCallback().verifyCallback = {
            LogUtils2.info("CarControlSdkImpl", "on verify control callback.")
            callback(it)
        }

        controlService.sendVerifyResult(result)
    }

    /**
     * Same pattern as checkCarAppAccountExpired, but only the car-list reply is awaited.
     */
    private suspend fun getCarInfoList(): List<CarStatus> {
        val carInfoChl = Channel<List<CarStatus>>()
        getControlCallback().carInfoChannel = carInfoChl
        controlService.queryAccountAndCarInfo()
        val carList = carInfoChl.receive()
        getControlCallback().carInfoChannel = null
        return carList
    }

    /**
     * The callback object is looked up by companyId on every call rather than cached in a field.
     */
    fun getControlCallback(): ControlCallbackImpl {
        return ControlCallbackManager.lazyInstance.value.getCallback(companyId)
    }
}
