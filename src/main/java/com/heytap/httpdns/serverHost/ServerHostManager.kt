/*
 * Holds the environment, config, device resources, DAO and statistics helper shared by server-host
 * handling, along with a concurrent set of host names. The cache, logger, preferences and device
 * info are lazy, so deviceResource is read only on first access. The cache runs on its own fixed
 * pool of five threads, which is created once.
 */
package com.heytap.httpdns.serverHost

import android.content.SharedPreferences
import app.ActionSource
import app.common.ExecutorServerHostCache
import logging.Logger
import app.common.ServerHostCacheHolder
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.HttpDnsEnv
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

class ServerHostManager(
    val env: HttpDnsEnv,
    val config: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val dao: HttpDnsDao,
    val statHelper: HttpStatHelper
) {
    val hosts = CopyOnWriteArraySet<String>()


    val cacheLoader: ServerHostCacheHolder<ServerHostInfo> by lazy {
        ExecutorServerHostCache(Executors.newFixedThreadPool(5))
    }

    val logger: Logger by lazy {
        deviceResource.logger
    }

    val spConfig: SharedPreferences by lazy {
        deviceResource.prefs
    }

    val deviceInfo: ActionSource by lazy {
        deviceResource.deviceInfo
    }
}
