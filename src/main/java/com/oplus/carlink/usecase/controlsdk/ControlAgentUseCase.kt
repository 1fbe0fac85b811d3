/*
 * Passes agent connection state from the remote agents manager to one caller callback, keyed by
 * company id.
 */
package com.oplus.carlink.usecase.controlsdk

import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt

class ControlAgentUseCase(controlSdkClient: RemoteAgentsManagerKt) {

    val controlSdk: RemoteAgentsManagerKt = controlSdkClient

    fun setOnConnectStateChange(changeCallback: (String, Boolean) -> Unit) {
        controlSdk.run {
            // Report sessions that are already connected before listening for changes
            getAgents().filter {
                it.connected
            }.forEach {
                changeCallback(it.companyId, true)
            }
            // Later changes arrive with their connected flag unchanged, so the caller sees
            // disconnects only here and never from the initial scan.
            addListener { companyId, connected ->
                changeCallback(companyId, connected)
            }
        }
    }

}
