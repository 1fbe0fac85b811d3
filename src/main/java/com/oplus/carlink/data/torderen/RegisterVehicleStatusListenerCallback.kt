package com.oplus.carlink.data.torderen

import com.heytap.msp.sdk.common.statics.StatLogCallback
import org.torderen.android.digitalkey.k0_2
import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.t_2

class RegisterVehicleStatusListenerCallback(
    private val keyId: ByteArray?,
    private val listener: k0_2?,
) : (q_2<Void>) -> Unit {
    override fun invoke(it: q_2<Void>) {
        // keyId and listener may both be null. Neither is checked before being forwarded.
        t_2.b_2.a.a(it, StatLogCallback(keyId, listener, it))
    }
}
