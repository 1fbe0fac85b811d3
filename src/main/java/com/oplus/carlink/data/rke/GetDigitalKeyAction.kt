/*
 * Fetches a digital key by id from the manager's framework. GetDigitalKeyResultCallback delivers
 * the converted bean or the error to the ResultCallback on the manager's executor.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2

internal class GetDigitalKeyAction(
    private val digitalKeyId: String?,
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<DigitalKeyBean?>,
) : Function0<Unit> {
    override fun invoke() {
        LogUtils2.logDebug("DigitalKeyFrameworkManager", "getDigitalKey=$digitalKeyId")
        val digitalKeyFramework = manager.digitalKeyFramework
        // Without a framework, nothing is called.
        if (digitalKeyFramework != null) {
            digitalKeyFramework.getDigitalKey(digitalKeyId, GetDigitalKeyResultCallback(manager, callback))
        }
    }
}
