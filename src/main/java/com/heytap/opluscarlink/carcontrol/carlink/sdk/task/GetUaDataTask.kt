package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hexToBytes
import com.oplus.carlink.domain.exception.TaskException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.UaData
import kotlin.coroutines.resume

/**
 * Each instance owns its own IO scope with a SupervisorJob; execute cancels its children before returning.
 */
class GetUaDataTask(context: Context) : AbstractHandleMethodTask<Int>(context) {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun getTaskName() = "CarLinkCarControlCenter.getKeyUAEnabled"

    override suspend fun execute(context: Context, parameters: Bundle): Int {
        // Any failure, including an unknown car id (20003), falls back to UaData(-1, false), so the
        // caller gets -1 and no exception.
        val uaData = runCatching {
            val carId = requireCarId(parameters)
            val carInfo = carStateManager.getCarInfoById(
                carId, null
            ) ?: throw TaskException(20003)

            when {
                carInfo.isTORDERENType() -> TORDERENDigitalKeyManager.getKeyUAEnabled(
                    carId.hexToBytes()
                )
                // The flow is collected in scope, not in the caller; the waiting call resumes with
                // the first value, and cancelChildren below ends the collection.
                carInfo.isRke() -> suspendCancellableCoroutine<UaData> { continuation ->
                    scope.launch {
                        val getUserAuthenticationGracePeriod =
                            CarStateManager.getInstance().rkeSdkProcessor.getUserAuthenticationGracePeriod(
                                carId
                            )
                        getUserAuthenticationGracePeriod.collect {
                            // Only the first value resumes the waiting call
                            if (continuation.isActive) {
                                continuation.resume(
                                    if (it == null || it.interval <= ZERO_VALUE) {
                                        UaData(-1, false)
                                    } else UaData(it.interval / 60, true)
                                )
                            }
                        }
                    }
                }
                else -> UaData(-1, false)
            }
        }.getOrElse {
            UaData(-1, false)
        }
        runCatching { scope.coroutineContext.cancelChildren() }
        // -1 whenever the first field of the result is false.
        return if (uaData?.mStatus == true) uaData.mBypassDuration else -1
    }

    companion object {
        private const val ZERO_VALUE = 0
    }
}
