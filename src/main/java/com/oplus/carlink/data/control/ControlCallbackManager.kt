/*
 * Keeps one `ControlCallbackImpl` per company id in a concurrent map and returns the stored one on
 * later lookups, shared through a lazily created `instance`.
 */
package com.oplus.carlink.data.control

import agent.AgentEventListener
import com.oplus.carlink.domain.utils.logInfo
import java.util.concurrent.ConcurrentHashMap

class ControlCallbackManager {

    /**
     * Values are typed as `AgentEventListener`, so an entry of another type can be present.
     */
    private val callbacks = ConcurrentHashMap<String, AgentEventListener>()

    /**
     * 如果存在就取出否则新建
     * @return ControlCallbackImpl
     */
    @Synchronized
    fun getOrCreateCallback(companyId: String): ControlCallbackImpl {
        var callback: ControlCallbackImpl? = null
        val callbackOrigin = callbacks[companyId]
        when {
            callbackOrigin == null -> logInfo(TAG, "get callback null!")
            // An entry of a different type is not reused: it is replaced below by a new
            // `ControlCallbackImpl`.
            callbackOrigin is ControlCallbackImpl -> callback = callbackOrigin
            else -> logInfo(TAG, "callback is not match instance")
        }

        if (callback != null) {
            return callback
        }

        callback = ControlCallbackImpl()
        callbacks[companyId] = callback
        return callback
    }

    companion object{

        private const val TAG = "ControlCallbackManager"

        /**
         * Kotlin's default lazy mode is synchronized, so only one manager is ever created.
         */
        val instance: ControlCallbackManager by lazy {
            ControlCallbackManager()
        }
    }
}
