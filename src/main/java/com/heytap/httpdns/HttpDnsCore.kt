/*
 * Wires HTTP DNS into a HeyCenter, doing all its work in init: it builds one DeviceResource and
 * ServerHostManager, creates the white-list logic and registers its lookup interceptor, then adds
 * the combined DNS interceptor when HTTP DNS or all-network DNS is enabled. The all-network logic
 * and its DAO are process-wide singletons created under double-checked locking, so only the first
 * core with allnet enabled decides their settings. White-list seeding is handed to the IO pool so
 * it does not block construction, and header handlers are registered last.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import app.ActionSource
import app.AppComponent
import app.cache.JsonCacheManager
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.dns.DnsCombineInterceptor
import com.heytap.httpdns.dns.DnsCombineLogic
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.HttpDnsEnv
import com.heytap.httpdns.serverHost.DnsServerHostClient
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.whilteList.DomainWhiteInterceptor
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import common.ServerHostCacheHolder
import java.util.Locale

class HttpDnsCore(
    center: HeyCenter,
    private val env: HttpDnsEnv,
    val config: HttpDnsConfig,
    allnetConfig: AllnetDnsConfig,
    dao: HttpDnsDao,
    preferences: SharedPreferences
) : AppComponent {

    private val deviceResource: DeviceResource
    private val serverHostManager: ServerHostManager
    val domainWhiteLogic: DomainWhiteLogic

    init {
        // Throws if the center has no ActionSource component, while a missing HttpStatHelper is
        // simply passed on as null.
        val actionSource: ActionSource = center.getComponent(ActionSource::class.java)!!
        val statHelper: HttpStatHelper? = center.getComponent(HttpStatHelper::class.java)
        val context = center.getContext()
        val ioExcPool = HeyCenter.getIOExcPool()
        deviceResource = DeviceResource(
            context,
            center.getLogger(),
            preferences,
            actionSource,
            ioExcPool
        )
        serverHostManager = ServerHostManager(
            env, config, deviceResource, dao, statHelper
        )
        // The lazy local is first read as the DomainWhiteLogic argument, so the client is built
        // during init and the same instance is reused by DnsCombineLogic.
        val dnsServerHostClient: DnsServerHostClient by lazy { createDnsServerHostClient(this) }

        domainWhiteLogic = DomainWhiteLogic(
            env, config, deviceResource, dao, dnsServerHostClient, statHelper)
        // Submitted only after domainWhiteLogic is assigned, because the task reads
        // core.domainWhiteLogic on another thread.
        ioExcPool.execute(DomainWhiteInitTask(this))
        center.addLookupInterceptors(
            DomainWhiteInterceptor(domainWhiteLogic, center.getLogger()))

        // Combined lookup is set up when either flag is true, and both flags are handed to the
        // interceptor.
        if (config.enableHttpDns || allnetConfig.enable) {
            val combineLogic = DnsCombineLogic(
                env, config,
                deviceResource,
                dao, dnsServerHostClient, statHelper)
            center.addLookupInterceptors(
                DnsCombineInterceptor(
                    combineLogic, center.getLogger(), config.enableHttpDns, allnetConfig.enable, null
                )
            )
            val domainUnitLogic = DomainUnitLogic(config, deviceResource, dao)
            val dnsIPServiceLogic = DnsIPServiceLogic(config, deviceResource, dao)
        }
        if (allnetConfig.enable) {
            val region = allnetConfig.region
            val appId = allnetConfig.appId
            val appSecret = allnetConfig.appSecret
            // 全网HttpDns单例, 使用独立的数据库实例
            if (AllnetHttpDnsLogic.instance == null) {
                synchronized(AllnetHttpDnsLogic::class.java) {
                    if (AllnetHttpDnsLogic.instance == null) {
                        // Always uses the release API environment, with the region upper-cased.
                        val allnetEnv = HttpDnsEnv(ApiEnv.RELEASE, region.uppercase(Locale.ROOT))
                        if (HttpDnsDao.instance == null) {
                            synchronized(HttpDnsDao::class.java) {
                                if (HttpDnsDao.instance == null) {
                                    // No logger and an empty suffix, so this DAO opens the default
                                    // net_okhttp_v3.db file.
                                    HttpDnsDao.instance = HttpDnsDao(context, null, "")
                                }
                            }
                        }
                        val allnetDao = HttpDnsDao.instance!!
                        context.getSharedPreferences("allnetHttpDnsInstance", 0)
                        AllnetHttpDnsLogic.instance = AllnetHttpDnsLogic(
                            allnetEnv, allnetDao, deviceResource,
                            AllnetDnsConfig(true, region, appId, appSecret)
                        )
                    }
                }
            }
        }
        center.addRequestHeaderHandle(com.google.gson.internal.a_2())
        center.addResponseHeaderInterceptors(JsonCacheManager(0))
    }

    /**
     * Built on first access, not during construction.
     */
    private val glsbHandler by lazy { createGlsbHandler(this) }

    companion object {
        @Volatile
        var hostCache: ServerHostCacheHolder<String>? = null
            private set
    }
}
