package com.heytap.opluscarlink.carcontrol.core

import com.google.gson.Gson
import com.oplus.carlink.domain.port.fusion.FusionAction

/**
 * Actions served under one IPC method name, each run on [context]. [processor] answers the
 * universal IPC for them.
 */
class ActionRegistry<T>(val name: String, val context: T) {
    val gson = Gson()
    val actions = HashMap<String, FusionAction<T>>()

    fun register(action: String, handler: FusionAction<T>) {
        actions[action] = handler
    }

    @Suppress("UNCHECKED_CAST")
    val processor: ActionRegistryProcessor1
        get() = ActionRegistryProcessor1(this as ActionRegistry<Any>)
}
