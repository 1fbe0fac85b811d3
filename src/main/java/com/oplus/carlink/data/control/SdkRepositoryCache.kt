/*
 * Keeps one ControlSdkRepository per company id, created on first request, so later calls with
 * that id get the same instance.
 */
package com.oplus.carlink.data.control

import com.oplus.carlink.data.controlsdk.ControlSdkRepository
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt

object SdkRepositoryCache {
    private val repositories = mutableMapOf<String, ControlSdkRepository>()
    fun getRepository(companyId: String): ControlSdkRepository {
        return repositories.getOrPut(companyId) {
            ControlSdkRepository(companyId, RemoteAgentsManagerKt())
        }
    }
}
