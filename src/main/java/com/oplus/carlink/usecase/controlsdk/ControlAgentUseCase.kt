package com.oplus.carlink.usecase.controlsdk

import com.oplus.carlink.data.controlsdk.ControlSdkClient

import service.ControlRemoteService

class ControlAgentUseCase(controlSdkClient: ControlSdkClient) {

    val controlSdk: ControlRemoteService = controlSdkClient

    /**
     * The callback may fire at once, one call per connected session, each with its companyId and
     * true.
     */
    fun setOnConnectStateChange(changeCallback: (String, Boolean) -> Unit) {
        controlSdk.run {
            // Report sessions that are already connected before listening for changes
            getSessions().filter {
                it.connected
            }.forEach {
                changeCallback(it.companyId, true)
            }
            // Later changes are forwarded as given, both connects and disconnects.
            registerConnectStateListener { companyId, connected ->
                changeCallback(companyId, connected)
            }
        }
    }

}
