/*
 * DigitalKeyCallback that only logs failures of a getDigitalKey call with their throwable; a
 * successful result is accepted and ignored.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.DigitalKeyData

class GetDigitalKeyLogCallback : DigitalKeyCallback<DigitalKeyData>() {
    override fun onError(th: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "getDigitalKey", th)
    }

    override fun onResult(t: DigitalKeyData) {
    }
}
