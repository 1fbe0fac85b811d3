/*
 * Captures a key id and input bytes; invoking it dispatches a VehicleProprietaryDataTask whose
 * ByteArray reply is delivered to the given result callback.
 */
package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ResultCallback
import vehicledata.VehicleProprietaryDataTask

class RequestVehicleProprietaryDataCallback(
    private val keyId: ByteArray?,
    private val dataIn: ByteArray?,
) : (ResultCallback<ByteArray>) -> Unit {
    override fun invoke(it: ResultCallback<ByteArray>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(it, VehicleProprietaryDataTask(keyId, dataIn, it))
    }
}
