package com.oplus.carlink.controlsdk

import android.os.Bundle
import androidx.core.os.bundleOf
import callback.ResultParser
import carrequest.CallbackType
import com.oplus.carlink.ICarControlCenterClient

/**
 * Base of a client of the control-SDK service (ICarControlCenterClient): each request is a
 * [CarStateListener] that sends itself through the connected client; [safeCall] connects and runs
 * it, and reports a failed connect to the request's callback.
 */
abstract class CarControlCenterHelper {

    /** One request: sends itself through the connected client. */
    interface CarStateListener {
        fun execute(sender: ICarControlCenterClient)
    }

    abstract fun safeCall(carControlCallback: CarControlCallback<*>, callback: CarStateListener)

    /**
     * Sends one control instruction ("car_control") for the car; the callback hears when the car
     * has answered.
     */
    fun carControl(
        companyId: String?,
        carId: String?,
        instruction: String,
        instructionValue: String,
        showToast: Boolean,
        callback: CarControlCallback<Void>
    ) {
        safeCall(callback, object : CarStateListener {
            override fun execute(sender: ICarControlCenterClient) {
                sender.request(
                    "car_control",
                    bundleOf(
                        "company_id" to companyId,
                        "car_id" to carId,
                        "control_skill" to instruction,
                        "control_action" to instructionValue,
                        "control_is_show_toast" to showToast
                    ),
                    callback.asCarControlCallback(CallbackType.defaultType)
                )
            }
        })
    }

    companion object {
        private val rawData = ResultParser<String> { it }

        /**
         * Sends a prebuilt request: the Bundle names its method under "method" and goes as the
         * parameters; the callback gets the reply's data as its JSON text.
         */
        @JvmStatic
        fun sendBundleRequest(
            bundle: Bundle,
            callback: CarControlCallback<*>,
            sender: ICarControlCenterClient
        ) {
            @Suppress("UNCHECKED_CAST")
            sender.request(
                bundle.getString("method"),
                bundle,
                (callback as CarControlCallback<String>).asCarControlCallback(rawData)
            )
        }
    }
}
