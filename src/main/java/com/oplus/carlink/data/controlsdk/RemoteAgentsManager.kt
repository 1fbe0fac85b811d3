/*
 * Process-wide shared registry: agents keyed by company id, callbacks keyed by pid text, and
 * change listeners, all held on one lazily built instance.
 */
package com.oplus.carlink.data.controlsdk

import com.heytap.opluscarlink.ICarCallback
import app.control.ControlAgent
import java.util.concurrent.ConcurrentHashMap

class RemoteAgentsManager {
    val agents = ConcurrentHashMap<String, ControlAgent>()
    val callbacks = ConcurrentHashMap<String, ICarCallback>()
    val listeners = mutableListOf<(String, Boolean) -> Unit>()

    companion object {
        private val instance = lazy { RemoteAgentsManager() }

        fun getInstance(): RemoteAgentsManager = instance.value
    }
}
