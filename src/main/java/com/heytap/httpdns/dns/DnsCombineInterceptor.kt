/*
 * Resolves a request's host either through the domain-unit cache logic or through the all-net
 * HttpDns sub cache, chosen by request extras and the two enable flags. When that yields IPs, it
 * answers directly with a DnsResponse. If the force-local extra is true, or neither path yields
 * addresses, the request is handed on unchanged with chain.proceed. The domain-unit path writes
 * the chosen unit back into request.extras under DOMAIN_UNIT_SET. The all-net path shares one
 * AllnetDnsSub per host through subCache with a reference count, so concurrent lookups for a host
 * reuse one sub, and the last finisher releases it.
 */
package com.heytap.httpdns.dns

import androidx.core.util.CommonUtils

import com.heytap.common.util.Patterns
import com.heytap.httpdns.allnetHttpDns.AllnetDnsSub
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.allnetHttpDns.Switchable

import interceptor.Chain
import interceptor.Interceptor

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

import logging.Logger

import model.DnsResponse
import model.Request

import okhttp3.httpdns.IpInfo

/**
 * 合并域名单元与全网 HttpDns 查询结果的 DNS 拦截器。
 */
internal class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsCombineLogic,
    private val logger: Logger?,
    private val dnsUnitEnabled: Boolean,
    private val allNetHttpDnsEnabled: Boolean,
    switchable: Switchable
) : Interceptor {

    override fun intercept(chain: Chain): DnsResponse {
        val request = chain.request

        var ipInfoList: List<IpInfo>? = null

        // when force local, skip below logic.
        val forceLocal = request.extras["CODE_FORCE_LOCAL"] as? Boolean
        if (forceLocal == true) {
            logger?.info(TAG, "domain force local dns", null)
            return chain.proceed(request)
        }

        val host = request.dnsIndex.host
        val appId = dnsCombineLogic.deviceResource.appId
        // An absent or non-Boolean extra counts as false, so such a request skips the domain-unit
        // path even when dnsUnitEnabled is true.
        val hitDomainUnit = request.extras["CODE_HOST_NOT_IN_WHITE_LIST"] as? Boolean ?: false
        if (dnsUnitEnabled && hitDomainUnit) {
            logger?.info(TAG, "enter domain unit and ipList", null)
            val hostName = request.dnsIndex.host
            val pair = getDnsUnitAndIpList(hostName, request)
            val domainUnit = pair.first
            ipInfoList = pair.second
            if (null != domainUnit) {
                request.extras["DOMAIN_UNIT_SET"] = domainUnit
            }
        } else if (allNetHttpDnsEnabled) {
            logger?.info(TAG, "dns unit ignore,for not in white list enter all net dns", null)
            val host = request.dnsIndex.host
            val url = request.url
            // A first attempt is limited to cached data, and only an HTTP retry lifts that limit:
            // isHttpRetry false gives onlyCache true.
            val onlyCache = !request.isHttpRetry
            ipInfoList = lookupAllNetDns(
                host,
                url,
                onlyCache
            )
        } else {
            logger?.info(TAG, "dns unit ignore,for not in white list and allNetHttpDnsEnable=" + allNetHttpDnsEnabled + " inWhite=" + hitDomainUnit, null)
            // An empty list sends the request to the next interceptor, just like a null result.
            ipInfoList = emptyList()
        }
        // Null (an all-net lookup that exited early) and empty both fall through; a non-empty list
        // short-circuits the chain, so later interceptors never see this request.
        return if (ipInfoList.isNullOrEmpty()) {
            chain.proceed(request)
        } else {
            // Copied into a new ArrayList so the response does not share the list object returned
            // by the lookup.
            val ipInfos = ArrayList(ipInfoList)
            DnsResponse(request, null, null, ipInfos, 100, "", null, 1)
        }
    }

    /**
     * 获取域名对应的域名单元及 IP 列表：
     * 命中缓存时从缓存查找，并按结果同步或异步刷新；未命中时同步拉取域名单元和 IP 列表。
     */
    private fun getDnsUnitAndIpList(
        host: String, httpUrl: Request
    ): Pair<String, List<IpInfo>?> {
        var ipInfoList: List<IpInfo>? = null
        val domainUnit: String

        // 从缓存中获取 DnsUnit
        val domainUnitCache = dnsCombineLogic.domainUnitLogic.getDomainUnit(host)
        // 本地缓存有该域名对应的 DnsUnit 时，从缓存查找 IP 列表
        if (domainUnitCache != null) {
            dnsCombineLogic.getLogger()
                .info(DOMAIN_UNIT_TAG, "dns unit cache hit " + dnsCombineLogic + " for " + host + ", start lookup from cache", null)
            // The triple is (status code, IP list, unit selected by the resolver); the selected
            // unit is used only by the code 2 refresh.
            val triple = dnsCombineLogic.resolveIpList(httpUrl.dnsIndex, domainUnitCache)
            val code = triple.first
            ipInfoList = triple.second
            val selectDomainUnit = triple.third
            // Code 1 refreshes and then re-resolves before returning; code 2 keeps the current
            // list and passes the selected unit to the refresh; any other code returns the first
            // list as is.
            when (code) {
                1 -> {
                    dnsCombineLogic.getLogger().debug(DOMAIN_UNIT_TAG, "ip list refresh now")
                    dnsCombineLogic.refreshDnUnitAndDnsList(
                        httpUrl.dnsIndex.host,
                        hasPreRequested = false,
                        attach2Head = true,
                        isDowngrade = true
                    )
                    // Resolving again after the refresh replaces the list from the first call; the
                    // cached unit string is reused, not read again.
                    ipInfoList = dnsCombineLogic.resolveIpList(httpUrl.dnsIndex, domainUnitCache).second
                }
                2 -> {
                    dnsCombineLogic.getLogger().debug(DOMAIN_UNIT_TAG, "ip list async refresh")
                    dnsCombineLogic.refreshDnUnitAndDnsList(
                        httpUrl.dnsIndex.host,
                        hasPreRequested = true,
                        attach2Head = false,
                        isDowngrade = false,
                        selectDomainUnit
                    )
                }
            }
            domainUnit = domainUnitCache
        } else {
            // On a cache miss the refresh runs first, so the cache is read again only after it has
            // finished.
            dnsCombineLogic.refreshDnUnitAndDnsList(
                httpUrl.dnsIndex.host,
                hasPreRequested = false,
                attach2Head = true,
                isDowngrade = true
            )
            dnsCombineLogic.getLogger().info(DOMAIN_UNIT_TAG, "pull dns unit and ip list sync", null)
            // If the unit is still missing, an empty string is used both for resolving and as the
            // returned unit, and the caller then stores it in extras.
            domainUnit = dnsCombineLogic.domainUnitLogic.getDomainUnit(host) ?: ""
            ipInfoList = dnsCombineLogic.resolveIpList(httpUrl.dnsIndex, domainUnit).second
        }
        return Pair(domainUnit, ipInfoList)
    }

    /**
     * 通过全网 HttpDns 查询域名的 IP 列表，并为查到的 IP 创建 InetAddress。
     * 全网 HttpDns 不可用、host 为空或 host 本身是 IP 时返回 null。
     */
    private fun lookupAllNetDns(host: String, url: String, onlyCache: Boolean): List<IpInfo>? {
        // A null from any early exit here makes the interceptor fall through to chain.proceed.
        val allnetLogic = AllnetHttpDnsLogic.instance ?: return null
        if (!allnetLogic.enabled) {
            return null
        }
        if (host.isEmpty()) {
            allnetLogic.getLogger().warn("AllnetHttpDnsLogic", "ignore empty host. url:$url", null)
            return null
        }
        if (CommonUtils.isBlankOrMatchesPattern(host)) {
            allnetLogic.getLogger().warn("AllnetHttpDnsLogic", "ignore ip. host($host)", null)
            return null
        }

        val sub: AllnetDnsSub
        // Lookup-or-create and the refCount increment share the subCache lock. The release block
        // below takes the same lock, so it cannot remove a sub between its fetch and its count.
        synchronized(allnetLogic.subCache) {
            val cachedSub = allnetLogic.subCache[host]
            if (cachedSub != null) {
                sub = cachedSub
                allnetLogic.getLogger().debug("AllnetHttpDnsLogic", "get exist sub($host)")
            } else {
                sub = AllnetDnsSub(host, allnetLogic.env, allnetLogic.deviceResource, allnetLogic.databaseHelper)
                allnetLogic.subCache[host] = sub
                allnetLogic.getLogger().debug("AllnetHttpDnsLogic", "create sub($host)")
            }
            // 查询期间持有引用计数，避免 sub 被释放
            synchronized(sub.lock) {
                sub.refCount++
            }
        }
        val appId = allnetLogic.config.appId
        val appSecret = allnetLogic.config.appSecret

        val list = try {
            // Locking the sub serializes lookups for the same host, while different hosts, having
            // different subs, can run at once.
            synchronized(sub) {
                sub.getLogger().debug("AllnetDnsSub", "getDnsListImpl. start lookup url:$url, onlyCache:$onlyCache")
                val result = sub.lookup(url, appId, appSecret, onlyCache)
                sub.getLogger().debug("AllnetDnsSub", "getDnsListImpl. lookup over. url:$url, onlyCache:$onlyCache")
                result
            }
        } finally {
            synchronized(sub.lock) {
                sub.refCount--
            }
        }

        synchronized(allnetLogic.subCache) {
            // When no caller holds the sub, its cache is cleared and it is dropped from subCache,
            // so the next lookup for this host builds a new sub.
            if (!sub.isInUse()) {
                sub.cache.clear()
                allnetLogic.subCache.remove(host)
                allnetLogic.getLogger().debug("AllnetHttpDnsLogic", "sub ($host) cache release")
            } else {
                allnetLogic.getLogger().debug("AllnetHttpDnsLogic", "sub($host) still in the cache")
            }
        }

        if (list == null) {
            return null
        }
        for (info in list) {
            try {
                if (CommonUtils.isBlankString(info.ip)) {
                    val byAddress = InetAddress.getByAddress(info.host, CommonUtils.parseIpv4Address(info.ip))
                    info.inetAddress = byAddress
                    info.inetAddressList = CopyOnWriteArrayList(com.google.gson.internal.b_2.n(byAddress))
                    continue
                }
                val ip = info.ip
                // Entries whose ip is null or fails IP_PATTERN stay in the returned list with no
                // InetAddress set.
                if (ip == null || !Patterns.IP_PATTERN.matcher(ip).matches()) {
                    continue
                }
                // For an address literal, getByName parses it without a name lookup.
                val byName = InetAddress.getByName(info.ip)
                info.inetAddress = byName
                info.inetAddressList = CopyOnWriteArrayList(com.google.gson.internal.b_2.n(byName))
            } catch (e: UnknownHostException) {
                allnetLogic.getLogger().error("AllnetHttpDnsLogic", "create inetAddress fail " + info.ip)
            }
        }
        if (androidx.core.util.b_2.t(list.size) > 0) {
            allnetLogic.getLogger().info("AllnetHttpDnsLogic", "lookup ext dns $list", null)
        }
        return list
    }

    private companion object {
        const val TAG = "DnsCombineInterceptor"
        const val DOMAIN_UNIT_TAG = "DnsUnionLogic"
    }
}
