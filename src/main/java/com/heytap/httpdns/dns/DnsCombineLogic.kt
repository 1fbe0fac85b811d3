/*
 * Resolves a host to an ordered list of IpInfo entries from cached address records and refreshes
 * those records from the server. dnsIpServiceProceed reads the host's AddressInfo through
 * DnsIPServiceLogic and prefers an unexpired matching latelyIp. Otherwise it filters ipList by
 * port, carrier, dnUnitSet and recent failure, puts the best entry first, attaches InetAddress
 * values, and returns a type code, the list and a deferred database write. refreshDnUnitAndDnsList
 * sends a "/v2/d" request, parses the body into a DomainUnitEntity and IpInfo lines, and writes
 * both to the memory caches and the dao. Both methods mutate the cached AddressInfo objects in
 * place, and inProgressKeys lets only one refresh run per host and carrier key at a time.
 */
package com.heytap.httpdns.dns

import androidx.core.util.CommonUtils
import com.heytap.common.bean.DnsType
import com.heytap.common.util.ClockUtil
import com.heytap.common.util.IpPatterns
import com.heytap.common.util.ListOrdering
import com.heytap.common.util.ListSelector
import com.heytap.httpdns.DomainUnitDeleteTransaction
import com.heytap.httpdns.DomainUnitUpdateTransaction
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.HttpDnsListenerDispatcher
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsHostRequest
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.HttpDnsEnv
import com.heytap.httpdns.serverHost.DnsServerHostClient
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.httpdns.IpInfo
import logging.Logger

/**
 * When serverHostRequester is null, every refresh finds no result and returns false. When
 * statHelper is null, request reporting is skipped.
 */
class DnsCombineLogic(
    val envConfig: HttpDnsEnv,
    val config: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val dao: HttpDnsDao,
    val serverHostRequester: DnsServerHostClient?,
    val statHelper: HttpStatHelper?
) {
    /**
     * Both logic objects are built on the same config, deviceResource and dao, and this class
     * reads and writes their cacheHolder caches directly.
     */
    val domainUnitLogic = DomainUnitLogic(config, deviceResource, dao)
    val dnsIpServiceLogic = DnsIPServiceLogic(config, deviceResource, dao)

    /**
     * Resolved from deviceResource on first use.
     */
    val logger: Logger by lazy {
        deviceResource.logger
    }

    /**
     * 对应的单域名也需要进行并发的控制
     */
    val inProgressKeys = ConcurrentSkipListSet<String>()

    /**
     * The Triple's first value is 0 when unexpired entries are returned, 2 when every match had
     * expired, and 1 when nothing matched. The third value is a task the caller runs to flush
     * changes to the database, and it is a no-op unless the all-expired branch ran.
     */
    fun dnsIpServiceProceed(
        request: DnsHostRequest,
        dnUnitSet: String,
    ): Triple<Int, List<IpInfo>, () -> Unit> {
        var noticeEvict: () -> Unit = {}
        var requestType = 0
        var ipInfoList = mutableListOf<IpInfo>()
        // A null carrier is compared as the empty string in every match below.
        val carrier = deviceResource.deviceInfo.carrier()

        val host = request.host
        // The fallback record has an empty ipList, so a host with no stored record always ends
        // with type 1.
        val addressInfo = dnsIpServiceLogic.getAddressInfo(host)
            ?: AddressInfo(host = request.host,
                dnsType = DnsType.TYPE_HTTP.value(),
                carrier = carrier ?: "")
        // step 1: try using lastIp. lastIp need to match dnUnitSet.
        val latelyIpFromCache = addressInfo.latelyIp

        // A null request port is treated as 80 both for latelyIp and for ipList matching.
        val port = request.port
        if (latelyIpFromCache != null && matchesIpInfo(latelyIpFromCache,
                port ?: 80, dnUnitSet, carrier)) {
            // An expired latelyIp is added here but dropped by the clear below, so only an
            // unexpired one is returned alone with type 0.
            ipInfoList.add(latelyIpFromCache)
            if (!latelyIpFromCache.isExpire && ipInfoList.size > 0) {
                logger.debug("DnsUnionLogic", "late Ip cache hit :${ipInfoList}")
                return Triple(0, ipInfoList, noticeEvict)
            }
        }

        // Empties the list so an expired latelyIp is not returned twice alongside the ipList
        // matches.
        ipInfoList.clear()

        // entries stored with port 0 are copied with the requested port
        val lastIpInfoSetFromServer = ArrayList<IpInfo>()
        for (ip in addressInfo.ipList) {
            if (matchesIpInfo(ip, 0, dnUnitSet, carrier)) {
                val ipInfoFromServer =
                    IpInfo(ip.host,
                        ip.dnsType,
                        ip.ttl,
                        ip.carrier,
                        ip.ip,
                        port ?: 80,
                        ip.weight,
                        ip.dnUnitSet,
                        ip.failCount,
                        ip.failTime,
                        ip.failMsg,
                        ip.expire,
                        ip.inetAddress,
                        ip.inetAddressList)
                // The copy is collected in a separate list, because adding it to
                // addressInfo.ipList while that list is being iterated would break the loop.
                lastIpInfoSetFromServer.add(ipInfoFromServer)
                // remove matching item.
                for (indexIp in addressInfo.ipList) {
                    // The copy is dropped again if ipList already holds the same ip on the
                    // requested port with a matching carrier and dnUnitSet. This check ignores
                    // recent failures, unlike matchesIpInfo.
                    if (ip.ip == indexIp.ip && (port
                            ?: 80) == indexIp.port) {
                        val matchesCarrier = indexIp.carrier.equals(carrier ?: "", true)
                        val matchesDnUnitSet = dnUnitSet.isEmpty()
                                || indexIp.dnUnitSet.isNullOrBlank()
                                || indexIp.dnUnitSet.orEmpty().equals(dnUnitSet, true)

                        if (matchesCarrier && matchesDnUnitSet) {
                            lastIpInfoSetFromServer.remove(ipInfoFromServer)
                        }
                    }
                }
            }
        }

        // New port copies are persisted and the memory cache is updated, so later calls find the
        // port-specific entries directly.
        if (lastIpInfoSetFromServer.isNotEmpty()) {
            addressInfo.ipList.addAll(lastIpInfoSetFromServer)
            dao.updateAddressInfos(addressInfo)
            // update cache
            val key = dnsIpServiceLogic.cacheKey(addressInfo.host, addressInfo.carrier)
            dnsIpServiceLogic.cacheHolder.value.cache().put(key,
                listOf(addressInfo))
        }

        // ipInfos is the live ipList of the cached record, so the removals below change the cache
        // too.
        val ipInfos = addressInfo.ipList
        val matchesIpInfoList = ArrayList<IpInfo>()

        // This pass uses the requested port, so it includes the copies just added.
        ipInfos.forEach {
            if (matchesIpInfo(it,
                    port ?: 80, dnUnitSet, carrier)) {
                matchesIpInfoList.add(it)
            }
        }

        // matching ips that are not expired
        val lastIpFromServerEffectiveLs = ArrayList<IpInfo>()
        matchesIpInfoList.forEach {
            if (!it.isExpire) {
                lastIpFromServerEffectiveLs.add(it)
            }
        }

        var latestBestIp: IpInfo? = null

        // ListSelector picks among unexpired matches first, and only when none exist among expired
        // ones. A null pick falls back to the first entry.
        if (lastIpFromServerEffectiveLs.isNotEmpty()) {
            //latestBestIp select
            latestBestIp = ListSelector.select(lastIpFromServerEffectiveLs)
            if (latestBestIp == null) {
                latestBestIp = lastIpFromServerEffectiveLs.first()
            }
        } else if (matchesIpInfoList.isNotEmpty()) {
            //latestBestIp expire select
            latestBestIp = ListSelector.select(matchesIpInfoList)
            if (latestBestIp == null) {
                latestBestIp = matchesIpInfoList.first()
            }
        }

        // combine result
        if (latestBestIp != null) {
            // The best entry goes first, followed by every other match, expired or not, in ipList
            // order.
            ipInfoList.add(latestBestIp)
            matchesIpInfoList.forEach {
                if (latestBestIp != it) {
                    ipInfoList.add(it)
                }
            }
        }

        if (ipInfoList.isNotEmpty()) {
            // Every match had expired. Expired entries are removed from the record and the cache
            // is updated now, but the database write waits for the returned task. The returned
            // ipInfoList keeps the expired entries because it is a separate list.
            if (lastIpFromServerEffectiveLs.isEmpty()) {
                logger.debug("DnsUnionLogic",
                    "all match ip expire:${matchesIpInfoList}")
                // first clearExpiredIp
                val list = arrayListOf<IpInfo>()
                // The test is the raw expire timestamp against ClockUtil.now(), not isExpire.
                ipInfos.filter {
                    it.expire < ClockUtil.now()
                }.let {
                    it.forEach { expired ->
                        list.add(expired)
                    }
                }
                ipInfos.removeAll(list)

                // then update local cache
                val key = dnsIpServiceLogic.cacheKey(addressInfo.host,
                    addressInfo.carrier)
                dnsIpServiceLogic.cacheHolder.value.cache().put(key,
                    listOf(addressInfo))
                // flush into db when the returned task runs
                noticeEvict = {
                    dao.updateAddressInfos(addressInfo)
                }
                requestType = 2
            }
        }

        val result = if (ipInfoList.isNotEmpty()) {
            logger.debug("DnsUnionLogic",
                "ip list cache hit :ip info ${ipInfoList}")

            if (ipInfoList.isNotEmpty()) {
                val backgroundIpList = ArrayList<IpInfo>()
                ipInfoList.map {
                    if (CommonUtils.isBlankOrMatchesPattern(it.ip)) {
                        backgroundIpList.add(it)
                    }
                }

                val normalIpList = ArrayList<IpInfo>()
                ipInfoList.map {
                    if (!(CommonUtils.isBlankOrMatchesPattern(it.ip))) {
                        normalIpList.add(it)
                    }
                }

                // Entries for which CommonUtils.isBlankOrMatchesPattern holds stay in front in their order, and the rest follow
                // in ListOrdering order.
                backgroundIpList.addAll(ListOrdering.reorder(normalIpList))

                // Entries where CommonUtils.isBlankString holds get an InetAddress built from host
                // and parseIpv4Address bytes with no lookup. Literal ips use getByName. Both fill
                // only missing fields and move to the next entry.
                for (ipInfo in backgroundIpList) {
                    try {
                        if (CommonUtils.isBlankString(ipInfo.ip)) {
                            val inetAddress: InetAddress =
                                InetAddress.getByAddress(ipInfo.host,
                                    CommonUtils.parseIpv4Address(ipInfo.ip))
                            if (ipInfo.inetAddress == null) {
                                ipInfo.inetAddress = inetAddress
                            }
                            if (ipInfo.inetAddressList == null) {
                                ipInfo.inetAddressList = CopyOnWriteArrayList<InetAddress>(listOf(inetAddress))
                            }
                            continue
                        }
                        val ip = ipInfo.ip
                        // A literal ip needs no DNS query. If the list was missing it is set to
                        // that address alone, so the filter below keeps this entry.
                        if (ip != null && IpPatterns.ipLiteral.matcher(ip).matches()) {
                            val inetAddress = InetAddress.getByName(ipInfo.ip)
                            if (ipInfo.inetAddress == null) {
                                ipInfo.inetAddress = inetAddress
                            }
                            if (ipInfo.inetAddressList == null) {
                                ipInfo.inetAddressList = CopyOnWriteArrayList<InetAddress>(listOf(inetAddress))
                            }
                            continue
                        }
                        // Other values go through a real DNS lookup that overwrites both fields,
                        // and the break after this try means only the first entry resolved this
                        // way is looked up.
                        val ipArray = InetAddress.getAllByName(ipInfo.ip) ?: continue
                        val inetAddresses = ipArray.toList()
                        if (inetAddresses.isEmpty()) {
                            continue
                        }

                        ipInfo.inetAddress = inetAddresses.first()
                        ipInfo.inetAddressList = CopyOnWriteArrayList<InetAddress>(inetAddresses)
                    } catch (e: UnknownHostException) {
                        // An UnknownHostException skips just this entry, and the loop goes on to
                        // the next one.
                        logger.error("DnsUnionLogic",
                            "create inetAddress fail ${ipInfo.ip}")
                        continue
                    }
                    // a resolved host name ends the loop
                    break
                }

                // Only entries with a non-empty inetAddressList are kept, in order. Entries after
                // the break that had no list, and entries whose lookup failed, drop out here.
                val applicationIpInfoList = ArrayList<IpInfo>()
                backgroundIpList.forEach {
                    it.inetAddressList?.run {
                        if (isNotEmpty()) {
                            applicationIpInfoList.add(it)
                        }
                    }
                }

                ipInfoList = applicationIpInfoList
            }

            // If resolution leaves nothing, the type stays 0 or 2 with an empty list rather than
            // becoming 1.
            if (ipInfoList.isEmpty()) {
                logger.debug("DnsUnionLogic",
                    "cname list can not be explained")
            }
            Triple(requestType, ipInfoList, noticeEvict)

        } else {
            // No cached entry matched the port, carrier and set, so the caller gets type 1 and an
            // empty list.
            logger.debug("DnsUnionLogic", "ip list cache not hit")
            Triple(1,
                emptyList<IpInfo>(),
                noticeEvict)
        }
        return result
    }

    companion object {
        /**
         * The port must be equal and the carrier must match case-insensitively. The dnUnitSet acts
         * as a wildcard when the requested set is empty or the entry's set is blank, so an entry
         * set "A" matches a request "a". Entries that failed within the window given to
         * isFailedRecently are rejected.
         */
        fun matchesIpInfo(
            it: IpInfo,
            port: Int,
            dnUnitSet: String,
            carrier: String?,
        ) = (!it.isFailedRecently(1800000L)
                && port == it.port
                && it.carrier.equals(carrier ?: "", true)
                && (dnUnitSet.isEmpty()
                || it.dnUnitSet.isNullOrBlank()
                || it.dnUnitSet.orEmpty().equals(dnUnitSet, true)))
    }

    // line fields: ip, ttl, weight; lines with fewer than five fields only carry the ip
    private fun parseIpInfo(
        line: String,
        host: String,
        carrier: String,
        dnUnitSet: String?,
    ): IpInfo? {
        // A whitespace-only line passes this test, but after trimming and splitting it yields no
        // fields and returns null below.
        if (line.isEmpty()) {
            logger.debug("DnsUnionLogic", "parseIpInfo empty line.")
            return null
        }
        val fields = line.trim { it <= ' ' }
            .split(",".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (fields.isEmpty()) {
            return null
        }
        // The short form uses a ttl of 3600 and sets neither weight nor dnUnitSet.
        if (fields.size < 5) {
            val ip = fields[0]
            return if (ip.isNotEmpty()) {
                IpInfo(host, DnsType.TYPE_HTTP.value(), 3600L, carrier, ip)
            } else {
                null
            }
        }
        return try {
            val ip = fields[0]
            val ttl = fields[1].toLong()
            val weight = fields[2].toInt()
            val info = IpInfo(host,
                DnsType.TYPE_HTTP.value(),
                ttl,
                carrier,
                ip,
                weight = weight,
                dnUnitSet = dnUnitSet)
            logger.debug("DnsUnionLogic", "parseIpInfo--line:$line, info:$info")
            info
        } catch (e: Throwable) {
            logger.error("DnsUnionLogic", "parseIpInfo--Exception:", e)
            null
        }
    }

    /**
     * 刷新获取 dnUnitSet & dn
     */
    fun refreshDnUnitAndDnsList(
        host: String,
        sleep: Boolean,
        sync: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit,
    ): Boolean {
        // The record is captured by the runnable below, whose refresh replaces its carrier, ipList
        // and latelyIp in place.
        val carrier = deviceResource.deviceInfo.carrier()
        val addressInfo = dnsIpServiceLogic.getAddressInfo(host)
            ?: AddressInfo(host = host,
                dnsType = DnsType.TYPE_HTTP.value(),
                carrier = carrier ?: "")

        // The runnable returns true only when the server gave a non-blank dnUnitSet and a
        // non-empty ip list.
        val runnable: () -> Boolean = runnable@{
            val recordCarrier = addressInfo.carrier
            // The key is taken before the request, so a carrier change made by the mapper does not
            // change where the record is cached in this run.
            val compositeKey = dnsIpServiceLogic.cacheKey(addressInfo.host, recordCarrier)

            // A false result means a refresh for this key is already running, so the runnable
            // returns false without sending anything.
            if (inProgressKeys.add(compositeKey)) {
                // 请求成功才会更新 dn&dnUnitSet
                val result2 = try {
                    // This local carrier shadows the outer one and may be replaced by the gslb
                    // header value in the mapper.
                    var carrier = deviceResource.deviceInfo.carrier()

                    // When sleep is set, the request is delayed by 1000 ms.
                    if (sleep) {
                        Thread.sleep(1000)
                    }
                    val host = addressInfo.host
                    val request = ServerHostRequest<Pair<DomainUnitEntity, List<IpInfo>>>(
                        "/v2/d", true)
                    // The filter accepts only a pair with a domain unit and a non-empty ip list.
                    request.resultFilter = { p0 ->
                        p0 != null && p0.first != null && !(p0.second.isNullOrEmpty())
                    }
                    request.resultMapper = mapper@{
                        val gslbKey = it?.headers?.get("TAP-GSLB-KEY")
                        // On wifi, a non-empty TAP-GSLB-KEY header replaces the carrier on both
                        // the local variable and the record, so parsed entries carry it.
                        if (carrier == "wifi" && gslbKey != null && gslbKey.isNotEmpty()) {
                            carrier = gslbKey
                            addressInfo.carrier = gslbKey
                        }

                        // The stats report carries the response's isCached flag, and its requestId
                        // is null when there is no response.
                        if (it != null && it.isCached) {
                            statHelper?.reportHttpDns(true,
                                "/v2/d",
                                addressInfo.host,
                                envConfig.region,
                                deviceResource.deviceInfo.adg(),
                                config.aug(),
                                it.requestId)
                        } else {
                            statHelper?.reportHttpDns(false,
                                "/v2/d",
                                addressInfo.host,
                                envConfig.region,
                                deviceResource.deviceInfo.adg(),
                                config.aug(),
                                it?.requestId)
                        }

                        // Blank lines are filtered out only for the emptiness check. The set name
                        // comes from the raw first line, and blank ip lines reach parseIpInfo,
                        // which returns null for them.
                        it?.body?.let { body ->
                            val lines = body.lines()
                            val resultList = lines
                                .filter { line -> line.isNotBlank() }
                            if (resultList.isEmpty()) {
                                logger.debug("DnsUnionLogic", "body is empty")
                            } else {
                                val dnUnitSet = lines[0]
                                logger
                                    .info("DnsUnionLogic",
                                        "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSet",
                                        null)

                                val comKey = DomainUnitEntity(dnUnitSet,
                                    0L,
                                    host,
                                    config.aug(),
                                    deviceResource.deviceInfo.adg())

                                // parse ip info
                                val siteIpInfos = lines.drop(1)
                                var ipInfoList = ArrayList<IpInfo>()

                                // Each line is parsed with the possibly replaced carrier and the
                                // new set name, and unparseable lines are skipped.
                                siteIpInfos.forEach { line ->
                                    val ipInfo = parseIpInfo(line,
                                        host,
                                        carrier ?: "",
                                        comKey.dnUnitSet)
                                    ipInfo?.run {
                                        ipInfoList.add(this)
                                    }
                                }

                                val finalIpInfoList = ArrayList<IpInfo>(
                                    ipInfoList.size)
                                for (item in ipInfoList) {
                                    // When the feature is off, every entry's parsed set is
                                    // overwritten with "special-null-set".
                                    if (!config.isEnableDnUnitSet) {
                                        item.dnUnitSet = "special-null-set"
                                    }
                                    finalIpInfoList.add(item)
                                }
                                ipInfoList = finalIpInfoList

                                return@mapper comKey to ipInfoList
                            }
                        }
                        logger.warn("DnsUnionLogic",
                            "response is empty")

                        // A missing body, or one with only blank lines, maps to null.
                        return@mapper null
                    }

                    request.addParam("dn", host)
                    request.addParam("region",
                        envConfig.region)
                    request.addParam("adg",
                        deviceResource.deviceInfo.adg())
                    // Without a known set for the host, "special-null-set" is sent in its place.
                    val unitSet = domainUnitLogic.getDnUnitSet(host)
                    if (unitSet != null && unitSet.isNotEmpty()) {
                        request.addParam("set",
                            domainUnitLogic.getDnUnitSet(host).toString())
                    } else {
                        request.addParam("set",
                            "special-null-set")
                    }

                    // refreshSet is sent as "true" or "false". The aug value below is sent only
                    // when it is non-empty.
                    request.addParam("refreshSet", refreshSet.toString())
                    val sgm = config.aug()
                    if (sgm.isNotEmpty()) {
                        request.addParam("aug", sgm)
                    }
                    // 更新 dn&dnUnitSet
                    val requestPair = serverHostRequester?.execute(request)?.let {
                        val dnUnitSetObj = it.first
                        // 写入数据库 dn&dnUnitSet
                        if (dnUnitSetObj != null) {
                            // memory cache
                            val compositeKey1 = domainUnitLogic.cacheKey(addressInfo.host)
                            domainUnitLogic.cacheHolder.value.cache().run {
                                remove(compositeKey1)
                                if (!dnUnitSetObj.dnUnitSet.isNullOrBlank()) {
                                    // can`t cache unitset are empty
                                    put(compositeKey1,
                                        listOf(dnUnitSetObj))
                                }
                            }

                            // A blank set deletes the stored unit for this aug and host, and a
                            // non-blank set updates it. Sqlite exceptions are logged and
                            // swallowed, so the ip list is still processed.
                            if (dnUnitSetObj.dnUnitSet.isNullOrBlank()) {
                                val clearHost = addressInfo.host
                                val gslbKey = config.aug()
                                try {
                                    dao.database().executeTransaction(
                                        DomainUnitDeleteTransaction(dao, gslbKey, clearHost))
                                } catch (e: Exception) {
                                    dao.logger?.error("HttpDnsDao", "clearDnUnitSet sqlite error", null)
                                }
                            } else {
                                try {
                                    val updateHost = dnUnitSetObj.host
                                    dao.database().executeTransaction(
                                        DomainUnitUpdateTransaction(dao, dnUnitSetObj, updateHost))
                                } catch (e: Exception) {
                                    dao.logger?.error("HttpDnsDao", "updateDnUnitSet sqlite error", null)
                                }
                            }
                        }
                        // 返回dnUnitSet & dnsList
                        val dnUnitSet = dnUnitSetObj?.dnUnitSet.let {
                            if (it.isNullOrBlank()) {
                                null
                            } else {
                                it
                            }
                        }
                        var dnsList = it.second
                        if (dnsList != null && dnsList.isNotEmpty()) {
                            // 每次请求dnsList的时候，更新数据库
                            // keep recently failed ips from the cache, refreshed from the server list
                            val dnsFailingLS = ArrayList<IpInfo>()
                            val addressCache = dnsIpServiceLogic.cacheHolder.value.cache()
                            val addressInfos = addressCache.get(compositeKey).firstOrNull()
                            val cachedIpList = addressInfos?.ipList
                            if (cachedIpList != null) {
                                for (tmp in cachedIpList) {
                                    if (tmp.isFailedRecently()) {
                                        for (fromService in dnsList) {
                                            if (fromService.ip == tmp.ip) {
                                                tmp.expire = fromService.expire
                                                tmp.weight = fromService.weight
                                                dnsFailingLS.add(tmp)
                                            }
                                        }
                                    }
                                }
                            }

                            val allNewList = ArrayList<IpInfo>()
                            allNewList.addAll(dnsList)
                            allNewList.addAll(dnsFailingLS)

                            // The list is replaced in place, and latelyIp is cleared so
                            // dnsIpServiceProceed cannot return an ip from before the refresh.
                            addressInfo.ipList.clear()
                            addressInfo.ipList.addAll(allNewList)
                            addressInfo.latelyIp = null

                            addressCache.put(compositeKey, listOf(addressInfo))
                            dao.updateAddressInfos(addressInfo)

                            logger
                                .debug("DnsUnionLogic",
                                    "notify ${addressInfo.host} ip list change to client for evict the connection ")
                            // Listeners receive only the ips from the server list, not the kept
                            // failing entries.
                            HttpDnsListenerDispatcher.onItemsUpdated(addressInfo.host,
                                dnsList.map { ipInfo -> ipInfo.ip })
                            // The caller gets the merged list, including the kept failing entries.
                            dnsList = addressInfo.ipList
                        }

                        dnUnitSet to dnsList
                    }
                    requestPair
                } finally {
                    // The key is released even when the request throws, and in sync mode that
                    // exception reaches the caller.
                    inProgressKeys.remove(compositeKey)
                }

                return@runnable (result2 != null && result2.first != null && !result2.second.isNullOrEmpty())
            }
            return@runnable false
        }

        // In sync mode, actionBefore and the refresh run on the calling thread and the refresh
        // result is returned. In async mode, both go to the executor and false is returned at
        // once, whatever the outcome.
        val result = if (sync) {
            actionBefore.invoke()
            runnable.invoke()
        } else {
            deviceResource.executor
                .execute(DualInvokeRunnable(actionBefore, runnable))
            false
        }

        return result
    }
}
