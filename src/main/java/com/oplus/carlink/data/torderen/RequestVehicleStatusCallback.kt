package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.e_2
import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.t_2

class RequestVehicleStatusCallback(
    private val keyId: ByteArray?,
    private val entityIds: IntArray?,
    private val requestAll: Boolean,
) : (q_2<Void>) -> Unit {
    override fun invoke(it: q_2<Void>) {
        // requestAll travels beside entityIds, which may be null. Nothing here checks that the two
        // agree.
        t_2.b_2.a.a(
            it,
            e_2(keyId, entityIds, requestAll, it)
        )
    }
}
