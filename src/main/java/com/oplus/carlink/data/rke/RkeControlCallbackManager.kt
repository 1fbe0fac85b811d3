/*
 * Lazily created, shared registry of handlers, keyed by String, each taking three Ints.
 */
package com.oplus.carlink.data.rke

import java.util.concurrent.ConcurrentHashMap

class RkeControlCallbackManager {

    val callbacks = ConcurrentHashMap<String, (Triple<Int, Int, Int>) -> Unit>()

    companion object {
        val instance: RkeControlCallbackManager by lazy { RkeControlCallbackManager() }
    }

}
