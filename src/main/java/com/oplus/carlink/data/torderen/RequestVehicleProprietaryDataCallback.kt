package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.t_2
import vehicledata.VehicleProprietaryDataTask

class RequestVehicleProprietaryDataCallback(
    private val keyId: ByteArray?,
    private val dataIn: ByteArray?,
) : (q_2<ByteArray>) -> Unit {
    override fun invoke(it: q_2<ByteArray>) {
        // keyId and dataIn go through unchanged. Null values are not rejected here.
        t_2.b_2.a.a(it, VehicleProprietaryDataTask(keyId, dataIn, it))
    }
}
