package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import functions.Callback2
import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.k_2

internal class GetVehicleStatusContinuation(private val digitalKeyId: String) :
    Callback2<k_2, CancellableContinuation<Int>> {
    /**
     * Suspending form of the status query. The outcome arrives only through
     * VehicleStatusContinuationCallback.
     */
    override fun invoke(it: k_2, cont: CancellableContinuation<Int>) {
        LogUtils2.logInfo("DigitalKeyFrameworkManager", "getVehicleStatus: " + digitalKeyId)
        VehicleStatusContinuationCallback(cont).let { callback ->
            it.d(digitalKeyId, callback)
        }
    }
}
