/*
 * Enqueues a key-id listing on the manager's client, with KeyIdListCallback handling the result;
 * with no client it does nothing.
 */
package com.oplus.carlink.data.rke

import android.util.Log

internal class ListDigitalKeysAction(
    private val manager: DigitalKeyFrameworkManager
) : () -> Unit {

    override fun invoke() {
        manager.digitalKeyFramework?.let {
            val callback = KeyIdListCallback(manager)

            Log.d("DigitalKeyFramework", "listDigitalKeyIds")
            it.enqueueRemoteCall({ framework -> framework.listDigitalKeyIds(callback) }, callback)
        }
    }
}
