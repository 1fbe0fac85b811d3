/*
 * Runs a connect-vehicle request on the manager's digital key framework. The ResultCallback is
 * wrapped so that the outcome is delivered on the manager's executor.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2

internal class ConnectVehicleRemoteAction(
    private val digitalKeyId: String?,
    private val callback: ResultCallback<Void?>,
    private val manager: DigitalKeyFrameworkManager,
) : Function0<Unit> {
    override fun invoke() {
        LogUtils2.logDebug("DigitalKeyFrameworkManager", "connectVehicle($digitalKeyId,$callback)")
        val digitalKeyFramework = manager.digitalKeyFramework
        // With no framework set, nothing is called and the ResultCallback never hears back.
        if (digitalKeyFramework != null) {
            digitalKeyFramework.connectVehicle(this.digitalKeyId, ConnectVehicleResultCallback(this.manager, this.callback))
        }
    }
}
