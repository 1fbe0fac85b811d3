/*
 * Keeps the configuration, device resources and a concurrent map of AllnetDnsSub instances keyed
 * by string for the all-network DNS path. Building it throws IllegalArgumentException when appId
 * or appSecret is empty, and logs the appId otherwise.
 */
package com.heytap.httpdns.allnetHttpDns

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsEnv
import java.util.concurrent.ConcurrentHashMap

internal class AllnetHttpDnsLogic(
    private val env: HttpDnsEnv,
    private val database: HttpDnsDao,
    private val deviceResource: DeviceResource,
    private val config: AllnetDnsConfig
) {
    private val appContext by lazy {
        deviceResource.context.applicationContext
    }
    private val logger by lazy {
        deviceResource.logger
    }
    private val threadExecutor by lazy {
        deviceResource.executor
    }
    private val subs = ConcurrentHashMap<String, AllnetDnsSub>()

    init {
        // Initializers and init blocks run in declaration order, so these checks run before
        // enabled is read from env.
        require(config.appId.isNotEmpty()) {
            "appId cannot be null"
        }
        require(config.appSecret.isNotEmpty()) {
            "appSecret cannot be null"
        }
        logger.d(TAG, "init. appId:${config.appId}")
    }

    private val enabled = env.enable

    companion object {

        private const val TAG = "AllnetHttpDnsLogic"

        private var instance: AllnetHttpDnsLogic? = null

    }
}
