/*
 * Registers an RKE callback and an event listener for a key with the digital key client, at most
 * once per key id as tracked in manager.digitalKeys. It first prunes manager.callbacks under
 * callbackLock. Then, for a new key only, it stores a DigitalKeyRkeCallbackAdapter in the map,
 * unregisters any RKE callback for that id, and enqueues both registrations without a result
 * callback.
 */
package com.oplus.carlink.data.rke

import android.util.Log
import com.oplus.carlink.domain.utils.LogUtils2

internal class RegisterCallbackAction(
    private val manager: DigitalKeyFrameworkManager,
    private val digitalKeyId: String,
    private val callback: RkeService.ExecutionCallback
) : () -> Unit {

    override fun invoke() {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "registerCallback")

        // Drop any pending instructions that belong to this key
        synchronized(manager.callbackLock) {
            // This runs under callbackLock, so the removeIf does not interleave with other code
            // that locks the same object; the entries removed are those for which DigitalKeyFilter
            // returns true.
            DigitalKeyFilter(digitalKeyId).let {
                manager.callbacks.removeIf { filter ->
                    it.invoke(filter)
                }
            }
        }

        // A key already in digitalKeys is not registered again, even with a different callback, so
        // the first adapter stays in effect.
        if (!manager.digitalKeys.containsKey(digitalKeyId)) {
            DigitalKeyRkeCallbackAdapter(manager, callback).let { rkeCallback ->
                manager.digitalKeys[digitalKeyId] = rkeCallback

                // The map entry is stored before any client call, so the key counts as registered
                // even when the client is null and nothing reaches the framework.
                manager.digitalKeyFramework?.unregisterRkeCallback(digitalKeyId)

                manager.digitalKeyFramework?.let { client ->
                    val keyId: String? = digitalKeyId

                    Log.d("DigitalKeyFramework", "registerRkeCallback")
                    if (keyId == null) {
                        Log.e("DigitalKeyFramework", "registerRkeCallback callback is null")
                    } else {
                        client.enqueueRemoteCall({ it.registerRkeCallback(keyId, rkeCallback) }, null)
                    }
                }

                manager.digitalKeyFramework?.let { client ->
                    val keyId: String? = digitalKeyId

                    // The event listener gets the same execution callback as the RKE adapter, so a
                    // status change also ends in callback.onComplete.
                    DigitalKeyEventListener(manager, callback).let { rkeCallback1 ->
                        Log.d("DigitalKeyFramework", "registerDigitalKeyEventCallback")
                        if (keyId == null) {
                            Log.e("DigitalKeyFramework", "registerDigitalKeyEventCallback callback is null")
                        } else {
                            client.enqueueRemoteCall({ it.registerDigitalKeyEventCallback(keyId, rkeCallback1) }, null)
                        }
                    }
                }
            }
        }

    }
}
