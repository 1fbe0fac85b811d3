/*
 * Handles the result of connecting to a vehicle in the RKE chain that
 * CarInfoRKERepositoryImpl.observeCarStatus starts. On success it launches an IO coroutine. That
 * coroutine reads the stored instructions for the key id from the repository's DAO, parses each
 * into a function id, and requests all those statuses from the RKE service. It passes a
 * RequestAllStatusCallback that carries the same channel. On error it cancels the shared channel,
 * so the collecting flow ends.
 */
package com.oplus.carlink.data.carinfo

import com.oplus.carlink.data.convert.RkeCarConverter
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.data.rke.RkeService
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * 连接车辆的回调，连接成功后批量获取车辆状态
 */
class AuthorizationCallback(
    private val repository: CarInfoRKERepositoryImpl,
    private val digitalKeyId: String,
    private val channel: Channel<List<CarStatus>>
) : ResultCallback<Void?> {
    private val vin = digitalKeyId

    override fun onResult(value: Void?) {
        // CheckResult connectVehicle
        // 建立连接成功后，批量获取

        CoroutineScope(Dispatchers.IO).launch {
            val digitalKeyId = vin
            val requestChannel = channel
            val rkeDao = repository.rkeInstructionDao

            // A null instruction list from the DAO becomes an empty array in the service call, so
            // the status request is still sent.
            val functionIds = rkeDao.getInstructionByCarId(digitalKeyId)
                ?.map { RkeCarConverter.FunctionIdParser.parseFunctionId(it) }
                ?.toIntArray()
            LogUtils2.logDebug(
                "CarInfoRKERepositoryImpl",
                "requestAllStatus.instructionList:${functionIds?.size},rkeInstructionDao=${rkeDao}"
            )

            val rkeService: RkeService = DigitalKeyFrameworkManager.getInstance()
            rkeService.requestRkeAllStatus(
                digitalKeyId,
                functionIds ?: intArrayOf(),
                RequestAllStatusCallback(repository, digitalKeyId, requestChannel)
            )
        }
    }

    override fun onError(e: Throwable?) {
        LogUtils2.logError("CarInfoRKERepositoryImpl", "connectVehicle onError ,$e")
        e?.let {
            // with(repository) brings the member extension toCancellationException into scope. A
            // message that is not an integer gives null, and cancel(null) cancels without a
            // specific cause.
            channel.cancel(with(repository) { it.toCancellationException() })
        }
    }
}
