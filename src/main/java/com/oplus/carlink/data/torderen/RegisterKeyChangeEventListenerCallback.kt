/*
 * Holds a key id; invoking it with a q_2 passes that q_2, with an e_2 built from the key id and
 * the q_2, to t_2.b_2.a.a.
 */
package com.oplus.carlink.data.torderen

import androidx.room.e_2
import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.t_2
import org.torderen.android.digitalkey.y_2

class RegisterKeyChangeEventListenerCallback(
    private val keyId: ByteArray?,
    listener: y_2?,
) : (q_2<Void>) -> Unit {

    override fun invoke(it: q_2<Void>) {
        t_2.b_2.a.a(it, e_2(keyId, null, it))
    }
}
