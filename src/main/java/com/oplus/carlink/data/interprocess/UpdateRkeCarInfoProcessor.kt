/*
 * Handles the "update_rke_car_info" IPC command. process returns an empty string at once, and the
 * work runs on a new coroutine on the Default dispatcher. The params string chooses between
 * activating car info parsed from JSON in args and updating with args passed as-is. Each
 * AuthResult the chosen flow emits is turned into JSON and sent to the callback set through
 * setCallback. An unknown action, or args that do not parse, gives a single AuthResult(-1, "").
 */
package com.oplus.carlink.data.interprocess

import app.cache.JsonCacheManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.domain.entity.control.AuthResult
import com.oplus.carlink.domain.entity.control.CarInfo
import ipc.IpcProcessor
import ipc.RkeCarInfoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class UpdateRkeCarInfoProcessor(private val carRepository: RkeCarInfoRepository) : IpcProcessor {

    /**
     * Stays null until setCallback receives a non-null callback. While it is null, emitted results
     * are logged but not delivered.
     */
    private var callback: IInnerIpcCallback? = null

    private val dispatcher = Dispatchers.Default

    override fun setCallback(callback: IInnerIpcCallback?) {
        // The type check filters out null, so passing null never clears a callback that is already
        // set.
        if (callback is IInnerIpcCallback) this.callback = callback
    }

    override fun process(params: String?, args: String?): String? {
        // A fresh scope is made on each call and is not kept, so nothing can cancel the collection
        // from here.
        CoroutineScope(dispatcher).launch {
            var result: Flow<AuthResult>? = null
            result = if (params == "activate_rke_car_info_action") {
                // If the JSON in args does not parse into a CarInfo, the result falls back to the
                // failure value.
                val carInfo = JsonCacheManager.fromJson(CarInfo::class.java, args)
                if (carInfo != null) carRepository.activateRkeCarInfo(carInfo.carId, carInfo.name, carInfo.image)
                else flowOf(AuthResult(-1, ""))
            } else if (params == "update_rke_car_info_action") {
                carRepository.updateRkeCarInfo(args)
            } else flowOf(AuthResult(-1, ""))

            // Collection goes on for every emission of the flow, and the callback is read again at
            // each one.
            result.collect {
                val rkeResultJson = JsonCacheManager.toJson(it)
                LogUtils2.info("BindRkeCarProcessor", "update_rke_car_info on $params result: $rkeResultJson")
                callback?.result("update_rke_car_info", rkeResultJson)
            }
        }

        // The caller gets only an empty string; the real outcome arrives later through the
        // callback.
        return ""
    }

    override fun getCommand() = "update_rke_car_info"
}
