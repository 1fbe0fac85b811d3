package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.o_2
import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.t_2

class RequestRkeActionCallback(
    private val keyId: ByteArray?,
    private val functionId: Int,
    private val action: Int,
) : (q_2<Void>) -> Unit {
    override fun invoke(it: q_2<Void>) {
        // Arguments go in constructor order: keyId, functionId, action, then it. The ints get no
        // range check here.
        t_2.b_2.a.a(
            it, o_2(
                keyId,
                functionId,
                action,
                it,
            )
        )
    }
}
