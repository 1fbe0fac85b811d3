package com.oplus.carlink.data.torderen

import com.heytap.opluscarlink.carcontrol.view.KeyBleDisabledTask
import org.torderen.android.digitalkey.q_2
import org.torderen.android.digitalkey.t_2

class SetKeyBleDisabledCallback(
    private val keyId: ByteArray?,
    private val status: Boolean,
) : (q_2<Void>) -> Unit {
    override fun invoke(it: q_2<Void>) {
        // status is forwarded unchanged. keyId may be null and is not checked.
        t_2.b_2.a.a(it, KeyBleDisabledTask(keyId, status, it))
    }
}
