/*
 * Function object that asks the framework to request permissions, passing
 * RequestPermissionsCallback both inside the lambda and as the second argument of
 * enqueueRemoteCall; with a null framework nothing happens.
 */
package com.oplus.carlink.data.rke

import android.util.Log

class RequestPermissionsBlock(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>
) : () -> Unit {

    override fun invoke() {
        manager.digitalKeyFramework?.let {
            val requestPermissionsCallback = RequestPermissionsCallback(manager, callback)
            Log.d("DigitalKeyFramework", "requestPermissions")
            it.enqueueRemoteCall({ framework -> framework.requestPermissions(requestPermissionsCallback) }, requestPermissionsCallback)
        }
    }

}
