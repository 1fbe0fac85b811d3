package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.b_2
import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.t_2

class RegisterVehicleStatusCallback(
    private val keyId: ByteArray?,
    private val isRegister: Boolean,
) : (q_2<Void>) -> Unit {
    override fun invoke(it: q_2<Void>) {
        // keyId and isRegister are forwarded as given. A null keyId is not rejected here.
        t_2.b_2.a.a(it, b_2(keyId, isRegister, it))
    }
}
