/*
 * Starts a vehicle connection through a digital key client. ConnectVehicleCallback then resumes
 * the given continuation with Unit on success or with the error.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.Continuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

internal class ConnectVehicleAction(
    private val digitalKeyId: String,
) : Function2<DigitalKeyClient, Continuation<Unit>, Unit> {
    override fun invoke(
        safeCall: DigitalKeyClient,
        p2: Continuation<Unit>,
    ) {
        LogUtils2.logDebug("DigitalKeyFrameworkManager", "getVehicleStatus: $digitalKeyId")
        safeCall.connectVehicle(digitalKeyId, ConnectVehicleCallback(p2))
    }
}
