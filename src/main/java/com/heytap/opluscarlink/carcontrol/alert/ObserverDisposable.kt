/*
 * Disposal undoes a registration by removing the wrapped observer from
 * CalnoMexManager.eventListeners.
 */
package com.heytap.opluscarlink.carcontrol.alert

import kotlinx.coroutines.DisposableHandle

class ObserverDisposable(private val observer: Function1<*, *>) : DisposableHandle {
    override fun dispose() {
        CalnoMexManager.eventListeners.remove(observer)
    }
}
