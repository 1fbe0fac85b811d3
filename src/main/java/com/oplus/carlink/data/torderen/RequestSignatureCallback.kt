package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.d_2
import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.t_2

class RequestSignatureCallback(
    private val keyId: ByteArray?,
    private val data: ByteArray?,
) : (q_2<ByteArray>) -> Unit {
    override fun invoke(it: q_2<ByteArray>) {
        // keyId and data may be null and are forwarded unchecked.
        t_2.b_2.a.a(it, d_2(keyId, data, it))
    }
}
