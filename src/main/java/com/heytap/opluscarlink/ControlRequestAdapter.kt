/*
 * Serves as a request object for three request paths, picking its behaviour from an int type and
 * two untyped slots. As a car-control request, type 0 asks whether key UA is enabled for a car id,
 * delivering the result on the control center's callback executor, and other types forward a
 * Bundle. As a digital key framework action, it queries the supported capacity for a VIN. As a
 * request-channel action, it sends checkPermission for a key id.
 */
package com.heytap.opluscarlink

import android.os.Bundle
import androidx.core.os.bundleOf
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.controlsdk.CarControlCenterHelper
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient
import org.torderen.android.digitalkey.ResponseParser
import org.torderen.android.digitalkey.Actions
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.RequestChannel
import org.torderen.android.digitalkey.UaData

class ControlRequestAdapter(
    private val type: Int,
    private val payload: Any?,
    private val callback: Any
) : CarControlCenterHelper.CarStateListener,
    DigitalKeyClient.FrameworkAction, Actions.Action {

    override fun execute(sender: ICarControlCenterClient) {
        when (type) {
            0 -> {
                val carId = payload as String
                @Suppress("UNCHECKED_CAST")
                val callback = callback as CarControlCallback<UaData>
                sender.request(
                    "CarLinkCarControlCenter.getKeyUAEnabled",
                    bundleOf("car_id" to carId),
                    callback.asCarControlCallback(CarLinkCarControlCenter.callbackExecutor)
                )
            }
            else -> {
                CarControlCenterHelper.sendBundleRequest(
                    payload as Bundle,
                    callback as CarControlCallback<*>,
                    sender
                )
            }
        }
    }

    override fun invoke(fw: IDigitalKeyFramework) {
        val vin = payload as String
        val callback = callback as DigitalKeyCallback<*>
        fw.getSupportCapacity(vin, callback)
    }

    /**
     * The key id is sent as a byte array under "keyId". booleanParser turns the reply into a
     * Boolean for the wrapped callback.
     */
    override fun execute(channel: RequestChannel) {
        val keyId = payload as ByteArray
        val callback = callback as ResultCallback<*>
        val params = Bundle()
        params.putByteArray("keyId", keyId)
        channel.request(
            "DigitalKeyFramework.checkPermission",
            params,
            callback.wrap(ResponseParser.booleanParser)
        )
    }
}
