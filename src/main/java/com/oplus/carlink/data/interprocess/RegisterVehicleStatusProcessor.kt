/*
 * Handles the "register_vehicle_status" IPC command by collecting the vehicle status flow for the
 * given params on an IO coroutine. Each emitted value goes to a VehicleStatusCollector built on
 * this processor. process answers with an empty string at once, without waiting for the collection
 * to finish.
 */
package com.oplus.carlink.data.interprocess

import android.os.RemoteException
import android.util.Log
import com.oplus.carlink.IInnerIpcCallback
import ipc.CarControlApi
import ipc.IpcProcessor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class RegisterVehicleStatusProcessor(
    private val carControlService: CarControlApi
) : IpcProcessor {

    private val TAG = "RegisterVehicleStatusProcessor"

    internal var callback: IInnerIpcCallback? = null

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    override fun getCommand() = "register_vehicle_status"

    /**
     * Each call launches in a fresh IO scope that is not kept anywhere. The let returns ""
     * immediately, so the caller neither waits for the collection nor holds a handle to cancel it.
     */
    override fun process(params: String?, extra: String?) = CoroutineScope(ioDispatcher).launch {
        val vehicleProfileStatus: Flow<Int> = carControlService.getVehicleStatusFlow(params)
        try {
            vehicleProfileStatus.collect(VehicleStatusCollector(this@RegisterVehicleStatusProcessor))
        } catch (e: RemoteException) {
            Log.e(TAG, "register vehicle status exception: ${e.message}")
        }
    }.let { "" }

    override fun setCallback(callback: IInnerIpcCallback?) {
        // The type check also rejects null, so passing null keeps the previous callback.
        if (callback is IInnerIpcCallback) {
            this.callback = callback
        }
    }
}
