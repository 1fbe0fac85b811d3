/*
 * Captures the arguments of one remote control command; invoking it logs them, then dispatches a
 * RemoteControlRequest through the shared ActionDispatcher, and a list of RemoteControlFunction
 * comes back through the given callback.
 */
package com.oplus.carlink.data.torderen

import com.oplus.carlink.domain.utils.LogUtils2
import org.torderen.android.digitalkey.RemoteControlFunction
import org.torderen.android.digitalkey.RemoteControlRequest
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.ActionDispatcher

class RemoteVehicleControlCallback(
    private val keyId: ByteArray?,
    private val funcName: String?,
    private val value: String?,
    private val valueType: Int,
    private val ctrlInfo: Array<String>?,
) : (ResultCallback<List<RemoteControlFunction>>) -> Unit {
    override fun invoke(it: ResultCallback<List<RemoteControlFunction>>) {
        // keyId is logged as hex, or as null when absent; ctrlInfo is left out of the log.
        LogUtils2.logDebugLong(
            "TORDERENDigitalKeyManager",
            "remoteVehicleControl: keyId = ${keyId?.bytesToHex()}, funcName = $funcName, value = $value valueType = $valueType"
        )
        // The request takes valueType before value, the reverse of this class's constructor order,
        // and it gets the same callback that dispatch receives.
        ActionDispatcher.Holder.INSTANCE.dispatch(
            it, RemoteControlRequest(
                keyId,
                funcName,
                valueType,
                value,
                ctrlInfo,
                it,
            )
        )
    }
}
