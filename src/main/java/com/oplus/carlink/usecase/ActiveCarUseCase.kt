/*
 * Starts activation of the given car keys through CarControlService, first setting an error
 * handler that forwards to errorCallback and then calling activateCars with statusCallback.
 */
package com.oplus.carlink.usecase

import android.os.RemoteException
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.exception.ControlException
import port.CarControlService

class ActiveCarUseCase(private val carControl: CarControlService){
    @Throws(RemoteException::class, ControlException::class)
    suspend fun active(
        carKeys: List<String>,
        statusCallback: (List<CarStatus>) -> Unit,
        errorCallback: (ControlMessage) -> Unit
    ): ActiveTask {
        // Set before activateCars so errors raised during activation already have a handler.
        carControl.setErrorCallback {
            errorCallback.invoke(it)
        }
        // The returned ActiveTask comes straight from the service.
        val activeTask = carControl.activateCars(carKeys, statusCallback)
        return activeTask
    }
}
