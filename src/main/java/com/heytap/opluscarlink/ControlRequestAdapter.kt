package com.heytap.opluscarlink

import android.os.Bundle
import carrequest.CarRequestSender
import androidx.core.os.bundleOf
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.controlsdk.CarControlCenterHelper
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework
import org.solrafen.android.ccc.digitalkey.k_2
import org.torderen.android.digitalkey.d0
import org.torderen.android.digitalkey.p_2
import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.u_2

/**
 * One adapter serves several listener interfaces, and each entry point casts payload and callback
 * differently. The constructor arguments must match the interface this instance is registered
 * with, or the cast throws ClassCastException.
 */
class ControlRequestAdapter(
    private val type: Int,
    private val payload: Any,
    private val callback: Any
) : CarControlCenterHelper.CarStateListener,
    k_2.b_2, p_2.a_2 {

    override fun execute(sender: CarRequestSender) {
        // Type 0 asks for key UA status by car id String. Any other type forwards a prebuilt
        // Bundle unchanged.
        when (type) {
            0 -> {
                val carId = payload as String
                val callback = callback as CarControlCallback
                // Unlike the other requests here, this reply is delivered through
                // CarLinkCarControlCenter.callbackExecutor.
                sender.request(
                    "CarLinkCarControlCenter.getKeyUAEnabled",
                    bundleOf("car_id" to carId),
                    callback.asCarControlCallback(CarLinkCarControlCenter.callbackExecutor)
                )
            }
            else -> {
                CarControlCenterHelper.sendBundleRequest(
                    payload as Bundle,
                    callback as CarControlCallback,
                    sender
                )
            }
        }
    }

    override fun d(fw: IDigitalKeyFramework) {
        val vin = payload as String
        val callback = callback as DigitalKeyCallback
        fw.getSupportCapacity(vin, callback)
    }

    override fun b(channel: u_2) {
        val keyId = payload as ByteArray
        val callback = callback as q_2
        val params = Bundle()
        params.putByteArray("keyId", keyId)
        channel.request(
            "DigitalKeyFramework.checkPermission",
            params,
            callback.a(d0.m)
        )
    }
}
