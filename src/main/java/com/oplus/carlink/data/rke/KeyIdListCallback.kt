/*
 * A callback for a key-id listing. For each returned id, it asks the manager's client for that key
 * with a GetDigitalKeyLogCallback; errors are only logged.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class KeyIdListCallback(
    private val manager: DigitalKeyFrameworkManager
) : DigitalKeyCallback<List<String>>() {

    override fun onError(error: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "listDigitalKeyIds", error)
    }

    /**
     * A null list does nothing. The client is read again for each id, so one cleared mid-loop
     * skips the remaining ids.
     */
    override fun onResult(o: List<String>?) {
        (o as List<String>?)?.forEach { keyId ->
            manager.digitalKeyFramework?.getDigitalKey(keyId, GetDigitalKeyLogCallback())
        }
    }
}
