package com.oplus.carlink.data.rke

import android.util.Log
import com.heytap.opluscarlink.carcontrol.view.CarControlPreferenceListener
import functions.Action

internal class ListDigitalKeysAction(
    private val manager: DigitalKeyFrameworkManager
) : Action {

    /**
     * Only runs when a framework client exists. Results go to KeyIdListCallback, not back to any
     * caller.
     */
    override fun invoke() {
        manager.digitalKeyFramework?.let {
            val callback = KeyIdListCallback(manager)

            Log.d("DigitalKeyFramework", "listDigitalKeyIds")
            CarControlPreferenceListener(callback).let { request -> it.f(request, callback) }
        }
    }
}
