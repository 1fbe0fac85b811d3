/*
 * Keeps the domain whitelist in a cache holder shared by every instance, filled from the database
 * and refreshed from the server endpoint "/getDNList". The asynchronous loader and
 * refreshWhiteList both fetch through the same request, save the result to the database and stamp
 * the pull time in preferences. The refresh path also writes the cache directly, notifies
 * listeners and clears each host's lately used IP. One atomic flag lets only one of these fetches
 * run at a time.
 */
package com.heytap.httpdns.whilteList

import app.LabelSource
import com.heytap.common.util.TimeProvider
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.HttpDnsListenerDispatcher
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.HttpDnsEnv
import com.heytap.httpdns.serverHost.DnsServerHostClient
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import common.ExecutorCacheHolder
import common.ServerHostCacheHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class DomainWhiteLogic constructor(
        private val env: HttpDnsEnv,
        private val config: HttpDnsConfig,
        internal val deviceResource: DeviceResource,
        private val dao: HttpDnsDao,
        private val requester: DnsServerHostClient?,
        private val statHelper: HttpStatHelper?) {

    companion object {
        /**
         * The holder lives in the companion object, so every instance uses the same cache. It is
         * created once by the double-checked lock in queryLoadProcessor.
         */
        @Volatile
        private var sharedCache: ServerHostCacheHolder<DomainWhiteEntity>? = null
    }

    val logger by lazy {
        deviceResource.logger
    }

    private val queryLoadProcessor by lazy {
        if (sharedCache == null) {
            synchronized(DomainWhiteLogic::class.java) {
                if (sharedCache == null) {
                    sharedCache = ExecutorCacheHolder(deviceResource.ioExecutor)
                }
            }
        }
        sharedCache!!
    }

    internal val packageName by lazy {
        HeyCenter.getService(LabelSource::class.java)?.detail ?: ""
    }

    private val requesting = AtomicBoolean(false)

    internal val databaseLoader by lazy {
        // This loader and requestNetList use the same cache key, so a server result and a database
        // read fill the same entry.
        queryLoadProcessor.loader { dao.queryWhiteDomainList() }.cacheKey("white_domain_cache_key")
    }

    private val whiteRequest by lazy {
        ServerHostRequest<List<DomainWhiteEntity>>("/getDNList",
                true, mutableMapOf(
                "TAP-APP" to packageName
        )).run {
            // Reports success or failure to the stats helper first. It then turns the body into
            // entities, split on commas with blank parts dropped. For example, "a.com,,b.com"
            // yields two entities.
            resultMapper {
                if (it?.isSuccess == true) {
                    statHelper?.reportHttpDns(true, path, "", env.appId,
                            deviceResource.deviceInfo.statInfo(), config.aug(), it.message)
                } else {
                    statHelper?.reportHttpDns(false, path, "", env.appId,
                            deviceResource.deviceInfo.statInfo(), config.aug(),
                            it?.message)
                }
                val hosts = it?.body?.split(",")?.filter { it.isBlank().not() }?.map { DomainWhiteEntity(it) }
                hosts
            }.resultFilter {
                // A null or empty mapped list is filtered out.
                it.isNullOrEmpty().not()
            }
        }
    }

    internal val requestNetList by lazy {
        queryLoadProcessor.asyncLoader {
            // When the flag is already set, this call returns an empty list and sends no second
            // request.
            if (requesting.compareAndSet(false, true)) {
                logger.i("WhiteDnsLogic", "send white list request.", null)
                // A missing requester or a null result both become an empty list, so nothing is
                // saved and the pull time is not updated.
                val reqResult = requester?.execute(whiteRequest) ?: emptyList()
                if (reqResult.isNullOrEmpty().not()) {
                    dao.saveWhiteDomainList(reqResult)
                    updatePullTime()
                    logger.i("WhiteDnsLogic",
                            "get white list from net ,size is ${reqResult.size},update time ${SimpleDateFormat("yy-MM-dd HH:mm:ss-SSS").format(
                                    Date()
                            )}")
                }
                // Clearing the flag here lets later calls from either fetch path proceed.
                requesting.set(false)
                reqResult
            } else {
                logger.i("WhiteDnsLogic", "has already request white ..", null)
                emptyList()
            }
        }.cacheKey("white_domain_cache_key").isExpired { isListExpired() }
    }

    /***
     *  判断本地白名单列表是否过期
     */
    @Synchronized
    internal fun isListExpired(): Boolean {
        val lastPullTime = deviceResource.preferences.getLong("dn_list_pull_time", 0)
        // The limit is 7 days, or 604,800,000 ms. With no recorded pull time the difference is the
        // whole current time, so the list always counts as expired.
        return TimeProvider.currentTimeMillis() - lastPullTime >= 7 * 24 * 60 * 60 * 1000
    }

    /***
     *  刷新白名单
     */
    fun refreshWhiteList(): Boolean {
        // Returns false at once while another fetch holds the flag.
        if (requesting.compareAndSet(false, true)) {
            logger.i("WhiteDnsLogic", "resend white list request.")
            val reqResult = requester?.execute(whiteRequest)
            // Any non-null result first counts as success. An empty one is turned back to false
            // below.
            var success = reqResult != null
            if (reqResult != null) {
                logger.i("WhiteDnsLogic",
                        "refresh white list from net ,size is ${reqResult.size},update time ${SimpleDateFormat("yy-MM-dd HH:mm:ss-SSS").format(
                                Date()
                        )}")
                if (reqResult.isNullOrEmpty().not()) {
                    dao.saveWhiteDomainList(reqResult)
                    updatePullTime()
                    // Writing into the shared cache under the loader's key makes readers of
                    // databaseLoader see the new list without another database query.
                    queryLoadProcessor.cache()
                            .put("white_domain_cache_key", reqResult)
                    HttpDnsListenerDispatcher.onWhiteListUpdate(reqResult.map { it.host })

                    reqResult.forEach {
                        val suffix = deviceResource.deviceInfo.cacheKeySuffix()
                        // For example, host "a.com" with a blank aug gives "a.com" + suffix +
                        // "-1".
                        val dirtyInfoKey = "${it.host}${suffix}${config.aug().ifBlank { "-1" }}"
                        val executor = deviceResource.ioExecutor
                        // The DNS IP cache may not exist yet. It is created with the same
                        // double-checked lock and the same IO executor.
                        if (DnsIPServiceLogic.sharedCache == null) {
                            synchronized(DnsIPServiceLogic::class.java) {
                                if (DnsIPServiceLogic.sharedCache == null) {
                                    DnsIPServiceLogic.sharedCache = ExecutorCacheHolder(executor)
                                }
                            }
                        }
                        // Each cached entry under that key has its lately IP cleared.
                        DnsIPServiceLogic.sharedCache!!.cache().get(dirtyInfoKey).forEach {
                            it.setLatelyIp(null)
                        }
                    }

                } else {
                    success = false
                }
            }
            requesting.set(false)
            return success
        }
        return false
    }

    /**
     * Synchronized so that two callers do not interleave their preference edits.
     */
    @Synchronized
    private fun updatePullTime() {
        deviceResource.preferences.edit()
                .putLong(
                        "dn_list_pull_time",
                        TimeProvider.currentTimeMillis()
                ).apply()
    }

}
