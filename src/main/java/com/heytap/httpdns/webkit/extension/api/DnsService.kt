/*
 * Resolves a domain through the HeyCenter held by DnsImpl and flattens the resulting IpInfo list
 * into DnsInfo records. The lookup is given fallBackToLocal as its lambda, which only logs and
 * returns an empty list. A null or empty lookup result is logged and turned into an empty list.
 */
package com.heytap.httpdns.webkit.extension.api

import androidx.core.util.CommonUtils
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo

class DnsService(
        center: HeyCenter
) {
    private val impl = DnsImpl(center)
    private val headerInterceptor = HeaderInterceptorImpl(center)
    private val redirectHandler = RedirectFollowUpHandlerImpl(center)
    private val responseHandler = ResponseHandlerImpl(center)

    /**
     * Each IpInfo contributes one DnsInfo per host address, and all of them share its ttl, weight
     * and port. For example, an IpInfo with two addresses and ttl 60 yields two entries with ttl
     * 60 when the ip check passes, or with ttl 0 when it fails.
     */
    fun lookup(domain: String): List<DnsInfo> {
        val ipList =
            impl.center.lookup(domain, null) { fallBackToLocal(domain) }

        return with(impl) {
            if (ipList.isNullOrEmpty()) {
                logger.log("DnsNearX", "http dns lookup is empty", null)
                return@with emptyList()
            }
            logger.log("DnsNearX", "http dns lookup size: ${ipList.size}", null)
            return@with ipList.flatMap {
                val hostAddresses = it.inetAddressList
                // The ttl is kept only when CommonUtils.isBlankOrMatchesPattern(it.ip) returns true; otherwise 0 is reported.
                val ttl = if (CommonUtils.isBlankOrMatchesPattern(it.ip)) it.ttl else 0L
                val weight = it.weight
                val port = it.port
                // addresses without a host address are skipped
                hostAddresses?.mapNotNull {
                    val hostAddress = it.hostAddress ?: return@mapNotNull null
                    DnsInfo(hostAddress, ttl, weight, port)
                }?.toList() ?: emptyList()
            }.toList()
        }
    }

    /**
     * The lambda passed to the center's lookup. It logs and supplies no addresses.
     */
    private fun fallBackToLocal(domain: String): List<IpInfo> =
            impl.run {
                logger.log("DnsNearX", "fall back to local dns", null)
                emptyList()
            }
}
