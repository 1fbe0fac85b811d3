package com.oplus.carlink.data.rke

import androidx.activity.b_2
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
        b_2.g("getVehicleStatus: ", digitalKeyId, "DigitalKeyFrameworkManager")
        VehicleStatusContinuationCallback(cont).let { callback ->
            it.d(digitalKeyId, callback)
        }
    }
}
