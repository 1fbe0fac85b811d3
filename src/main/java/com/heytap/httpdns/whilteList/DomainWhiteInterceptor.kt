/*
 * Decides, for each DNS request, whether the host may skip the whitelist and use local DNS, or
 * whether it is checked against the locally stored domain whitelist, then always passes the
 * request on down the chain. It reads a per-host force flag and the last whitelist pull time from
 * the device preferences, and reads the host list through the logic's database loader. It starts
 * the logic's asynchronous server pull when no pull time has been recorded, or when the host
 * misses and the local list is empty. It records its decisions in the request extras.
 */
package com.heytap.httpdns.whilteList

import logging.Logger
import dns.DnsResponse
import interceptor.Chain
import interceptor.Interceptor

internal class DomainWhiteInterceptor constructor(val logic: DomainWhiteLogic,
                                                  val logger: Logger?) : Interceptor {

    /**
     * 白名单逻辑，是否已经请求服务端过 domain 白名单列表，决定是否服务端获取白名单列表
     */
    override fun intercept(chain: Chain): DnsResponse {

        val request = chain.request
        val firstDomain: String = request.dnsIndex.host

        val deviceResource = logic.deviceResource
        // The flag is stored per host, so a true value for one host affects only that host and
        // skips every whitelist check below.
        val isForceLocalDns = deviceResource.preferences.getBoolean("gslb_force_local_dns_$firstDomain", false)
        if (isForceLocalDns) {
            request.extras["CODE_FORCE_LOCAL"] = true
            logger?.info("DomainWhiteInterceptor", "force local dns :$firstDomain")
            return chain.proceed(request)
        }
        // A value of 0 means no pull time has been recorded.
        val lastPullTime = deviceResource.preferences.getLong("dn_list_pull_time", 0)
        val localList = logic.databaseLoader.get().map { it.host }
        val existInLocal = localList.contains(firstDomain)

        if (existInLocal) {
            logic.logger.info("WhiteDnsLogic", "host:$firstDomain hit cache ,last update time is $lastPullTime")
            // The host is already known, but a zero pull time still triggers one server fetch to
            // set the pull time.
            if (lastPullTime == 0L) {
                logic.requestNetList.execute()
            }
        } else {
            // A miss leads to a server request unless there has been a pull and the list is not
            // empty. For example, a pull time of 0 or an empty list sends the request.
            if (lastPullTime != 0L && localList.isEmpty().not()) {
                logic.logger.info("WhiteDnsLogic", "host:$firstDomain cache not hit ,last update time is $lastPullTime")
            } else {
                logic.logger.info("WhiteDnsLogic", "host:$firstDomain not hit cache，local size is ${localList.size},last update time is $lastPullTime and will send request ")
                logic.requestNetList.execute()
            }
        }

        request.extras["CODE_HOST_NOT_IN_WHITE_LIST"] = existInLocal
        if (existInLocal.not()) {
            logger?.info("DomainWhiteInterceptor", ":$firstDomain not in white list")
        }
        return chain.proceed(request)
    }
}
