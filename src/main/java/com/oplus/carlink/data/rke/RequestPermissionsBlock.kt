package com.oplus.carlink.data.rke

import android.util.Log
import coil.d_2

class RequestPermissionsBlock(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void>
) : () -> Unit {

    /**
     * Without a framework, nothing is requested and callback is never answered.
     */
    override fun invoke() {
        manager.getDigitalKeyFramework()?.let {
            val requestPermissionsCallback = RequestPermissionsCallback(manager, callback)
            Log.d("DigitalKeyFramework", "requestPermissions")
            it.f(d_2(4, requestPermissionsCallback), requestPermissionsCallback)
        }
    }

}
