package com.oplus.carlink.data.rke

import android.util.Log
import com.heytap.opluscarlink.carcontrol.view.CarControlPreferenceListener
import functions.Callback2
import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.k_2

internal class ListDigitalKeysContinuation : Callback2<k_2, CancellableContinuation<List<String>>> {
    /**
     * Sends the same request as ListDigitalKeysAction. The id list resumes `cont` instead of being
     * iterated, so the caller receives the ids directly.
     */
    override fun invoke(it: k_2, cont: CancellableContinuation<List<String>>) {
        KeyListContinuationCallback(cont)
            .let { callback ->
                Log.d("DigitalKeyFramework", "listDigitalKeyIds")
                CarControlPreferenceListener(callback).let { request ->
                    it.f(request, callback)
                }
            }
    }
}
