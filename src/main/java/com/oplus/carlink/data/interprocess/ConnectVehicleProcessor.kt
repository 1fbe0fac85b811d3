/*
 * Serves the connect_vehicle IPC command by choosing VehicleService.connectVehicle or
 * openBluetooth according to the action. Every AuthResult the chosen flow emits is relayed to the
 * registered callback as JSON under that command. The work runs in a new coroutine on
 * Dispatchers.IO while process returns an empty string right away, so the callback must be
 * registered through setCallback before results arrive.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import app.cache.JsonCacheManager
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.domain.entity.control.AuthResult
import ipc.IpcProcessor
import contract.VehicleService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class ConnectVehicleProcessor(private val vehicleService: VehicleService) : IpcProcessor {
    private var callback: IInnerIpcCallback? = null
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    override fun setCallback(callback: IInnerIpcCallback?) {
        // Passing null leaves any earlier callback in place.
        if (callback is IInnerIpcCallback) {
            this.callback = callback
        }
    }

    override fun process(action: String, request: String): String {
        CoroutineScope(dispatcher).launch {
            val flow: Flow<AuthResult> = when(action){
                // The action string for connecting equals COMMAND itself, as both are
                // "connect_vehicle".
                ACTION_CONNECT_VEHICLE -> {
                    vehicleService.connectVehicle(request)
                }
                ACTION_OPEN_BLUETOOTH -> {
                    vehicleService.openBluetooth(request)
                }
                else -> {
                    // Unknown actions answer once with AUTH_FAILED rather than staying silent.
                    flowOf(AuthResult(AuthResult.AUTH_FAILED))
                }
            }
            // An exception from the service flow or the callback ends collection and is only
            // logged, and no failure reply is sent.
            try {
                // Each emitted result becomes its own callback call, so one process call can
                // produce several replies. If no callback is set, results are only logged.
                flow.collect { result ->
                    val resultJson = JsonCacheManager.toJson(result)
                    LogUtils2.info(TAG, "$action result : $resultJson")
                    callback?.result(COMMAND, resultJson)
                }
            } catch (e: Exception) {
                // Logs the prefix followed by the message under the given tag
                LogUtils2.logErrorWithTag(TAG, "connect vehicle exception: " + e.message)
            }
        }
        return ""
    }

    override fun getCommand(): String  = COMMAND

    private companion object {
        private const val TAG = "ConnectVehicleProcessor"
        private const val COMMAND = "connect_vehicle"
        private const val ACTION_CONNECT_VEHICLE = "connect_vehicle"
        private const val ACTION_OPEN_BLUETOOTH = "open_bluetooth"
    }
}
