/*
 * Turns RkeService's blocking calls and callbacks into the cold flows the IPC contracts expect.
 * Each flow calls the service only when it is collected, and a null digitalKeyId is passed on as
 * an empty string. getVehicleStatusFlow keeps emitting until the service reports an error or the
 * collector cancels; each of the others emits one value.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.data.rke.RkeService
import com.oplus.carlink.domain.entity.control.AuthResult
import contract.VehicleService
import ipc.CarControlApi
import ipc.VehicleStatusSource
import ipc.VerifySettingWriter
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * What the inner IPC processors ask of a digital key, answered by the digital-key framework
 * (connect, Bluetooth, vehicle status, saving the grace period).
 */
class RkeIpcSource(
    private val rkeService: RkeService = DigitalKeyFrameworkManager.instance
) : VehicleService, VehicleStatusSource, CarControlApi, VerifySettingWriter {

    /**
     * A throw from connectVehicle becomes an AUTH_FAILED result carrying its message, so the flow
     * emits instead of failing.
     */
    override fun connectVehicle(digitalKeyId: String): Flow<AuthResult> = flow {
        emit(runCatching { rkeService.connectVehicle(digitalKeyId) }.toAuthResult())
    }

    override fun openBluetooth(digitalKeyId: String): Flow<AuthResult> = flow {
        emit(runCatching { rkeService.openBluetooth(digitalKeyId) }.toAuthResult())
    }

    /**
     * Any throw is rethrown as a plain Exception with the same message and the original as its
     * cause.
     */
    override fun getVehicleStatus(digitalKeyId: String?): Flow<Int> = flow {
        emit(rkeService.getVehicleStatus(digitalKeyId.orEmpty()))
    }.catch { throw Exception(it.message, it) }

    override fun getVehicleStatusFlow(digitalKeyId: String?): Flow<Int> = callbackFlow {
        rkeService.registerVehicleStatus(digitalKeyId.orEmpty(), object : ResultCallback<Int?> {
            override fun onResult(t: Int?) {
                // Null statuses are dropped. trySend never suspends, so the callback thread is
                // never held up.
                if (t != null) trySend(t)
            }

            override fun onError(th: Throwable?) {
                // close(th) ends the flow with that error, and a null th ends it normally.
                close(th)
            }
        })
        // Keeps the flow open until the callback closes it or the collector cancels.
        awaitClose()
    }

    override fun saveVerifySetting(period: Long, digitalKeyId: String?): Flow<Boolean> = callbackFlow {
        rkeService.setUserAuthenticationGracePeriod(digitalKeyId.orEmpty(), period, object : ResultCallback<Void?> {
            override fun onResult(t: Void?) {
                // Sending once and then closing makes the flow emit exactly one true.
                trySend(true)
                close()
            }

            override fun onError(th: Throwable?) {
                // An error becomes a single false rather than a failed flow.
                trySend(false)
                close()
            }
        })
        awaitClose()
    }

    /**
     * Success maps to AUTH_SUCCESS. A failure maps to AUTH_FAILED with the exception's message, or
     * an empty one when the message is null.
     */
    private fun Result<Unit>.toAuthResult(): AuthResult = fold(
        onSuccess = { AuthResult(AuthResult.AUTH_SUCCESS) },
        onFailure = { AuthResult(AuthResult.AUTH_FAILED, it.message.orEmpty()) }
    )
}
