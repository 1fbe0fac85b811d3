package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import functions.Action
import org.solrafen.android.ccc.digitalkey.k_2

internal class GetVehicleStatusAction(
    private val manager: DigitalKeyFrameworkManager,
    private val digitalKeyId: String,
    private val callback: ResultCallback<Int>,
    private val rkeCode: Boolean
) : Action {

    /**
     * Fire-and-forget status query. When `digitalKeyFramework` is null, no request is made and
     * `callback` never hears back.
     */
    override fun invoke() {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "getVehicleStatus mDkfSdk=${manager.digitalKeyFramework}")

        val client: k_2? = manager.digitalKeyFramework

        client?.d(digitalKeyId, VehicleStatusCallback(manager, callback, rkeCode))
    }

}
