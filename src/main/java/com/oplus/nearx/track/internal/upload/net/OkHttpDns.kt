/*
 * Resolves host names for OkHttp through an HTTP-based DNS service, falling back to the system
 * resolver. Construction submits the service's initialization to an IO pool, and the callback
 * stores the resulting DnsService in httpDns. Until that happens, or if it fails, lookup has no
 * service and uses InetAddress.getAllByName. The DNS service sends its own HTTP queries through
 * DnsRequestHandler, which turns them into TrackRequests sent via NetworkManager. The library's
 * log output goes to the tracking logger through dnsLogHook.
 */
package com.oplus.nearx.track.internal.upload.net

import com.heytap.httpdns.webkit.extension.api.DnsInfo
import com.heytap.httpdns.webkit.extension.api.DnsService
import com.heytap.httpdns.webkit.extension.api.HttpDnsCallback
import com.heytap.httpdns.webkit.extension.api.HttpDnsConfig
import com.heytap.httpdns.webkit.extension.api.HttpDnsInitializer
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel
import com.heytap.nearx.taphttp.core.HeyCenter
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.utils.isIpv4
import com.oplus.nearx.track.internal.utils.isValidIpv6
import com.oplus.nearx.track.internal.utils.logger
import com.oplus.nearx.track.internal.utils.textToByteV4
import dnsclient.HttpClient
import dnsclient.HttpResponse
import network.LogSink
import dnsclient.RequestWrapper
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class OkHttpDns : Dns {

    /**
     * Stays null until the initializer callback runs, which may be on a pool thread; lookup reads
     * it and falls back while it is null.
     */
    private var httpDns: DnsService? = null

    companion object {
        private const val TAG = "OkHttpDns"
    }

    /**
     * Forwards each log call from the DNS library to the tracking logger at the same level, with
     * tag, message and throwable unchanged.
     */
    private val dnsLogHook = object : LogSink {
        override fun e(tag: String, format: String, throwable: Throwable?): Boolean {
            logger.e(tag, format, throwable)
            return true
        }

        override fun w(tag: String, format: String, throwable: Throwable?): Boolean {
            logger.w(tag, format, throwable)
            return true
        }

        override fun d(tag: String, format: String, throwable: Throwable?): Boolean {
            logger.d(tag, format, throwable)
            return true
        }

        override fun v(tag: String, format: String, throwable: Throwable?): Boolean {
            logger.v(tag, format, throwable)
            return true
        }

        override fun i(tag: String, format: String, throwable: Throwable?): Boolean {
            logger.i(tag, format, throwable)
            return true
        }
    }

    init {
        try {
            // Caching is off and queries go through DnsRequestHandler; a TEST environment selects
            // DnsEnv.TEST with verbose logging, and any other environment selects release with
            // logging off.
            val config = HttpDnsConfig(HttpDnsConfig.Builder().apply {
                cacheEnabled = false
                httpClient = DnsRequestHandler()
                region = GlobalConfigHelper.getRegion()
                env = when (GlobalConfigHelper.getEnv()) {
                    TrackEnv.TEST -> DnsEnv.TEST
                    else -> DnsEnv.RELEASE
                }
                logLevel = when (GlobalConfigHelper.getEnv()) {
                    TrackEnv.TEST -> DnsLogLevel.LEVEL_VERBOSE
                    else -> DnsLogLevel.LEVEL_NONE
                }
                logSink = dnsLogHook

            })

            // Stores the service whatever isSuccess says, so a failed init may leave httpDns null
            // and lookups then use the system resolver.
            val callback = HttpDnsCallback { isSuccess: Boolean, service: DnsService?, error: String? ->
                httpDns = service
                logger.d(
                    TAG,
                    "HttpDnsNearX init is success:$isSuccess, error:${error}"
                )
            }

            // Runs on HeyCenter's IO pool so the constructor returns without waiting; lookups made
            // before the callback finishes use the system resolver.
            HeyCenter.ioExcPool.execute(
                HttpDnsInitializer(
                    GlobalConfigHelper.getContext(),
                    config,
                    callback
                )
            )
        } catch (e: Exception) {
            // Failures while building the config or submitting the task are only logged; httpDns
            // then stays null and every lookup uses the system resolver.
            logger.w(TAG, "httpdns initialize failed..$e", e)
        }
    }

    /**
     * IPv4 text is turned into bytes and paired with the requested host name; IPv6 text is
     * resolved from the literal; any other text, or an UnknownHostException, yields null so lookup
     * can drop the entry.
     */
    private fun createAddress(dnsInfo: DnsInfo, host: String): InetAddress? {
        return try {
            when {
                isIpv4(dnsInfo.ip) -> {
                    InetAddress.getByAddress(host, textToByteV4(dnsInfo.ip))
                }
                isValidIpv6(dnsInfo.ip) -> {
                    InetAddress.getByName(dnsInfo.ip)
                }
                else -> {
                    null
                }
            }
        } catch (e: UnknownHostException) {
            logger.e(TAG, "create inetAddress fail ${dnsInfo.ip}")
            null
        }
    }

    class DnsRequestHandler : HttpClient {
        override fun doRequest(request: RequestWrapper): HttpResponse {
            // Every DNS query is sent as GET, with config values converted to strings and headers
            // and params copied from the library's request.
            val trackRequest = TrackRequest.Builder().setRequestMethod("GET")
            request.iRequest.also { iRequest ->

                iRequest.getConfigs().forEach {
                    trackRequest.addConfig(it.key, it.value.toString())
                }

                iRequest.getHeader().forEach {
                    trackRequest.addHeader(it.key, it.value)
                }
                trackRequest.addParams(iRequest.getParams())
            }
            // Sends synchronously with app version -1, using whichever control NetworkManager
            // selects.
            val response = NetworkManager.buildUploadNetwork(
                -1,
                trackRequest.build(request.iRequest.getUrl())
            ).sendRequest()
            // Body and content length are passed as function references, so they are read only
            // when the library calls them.
            return HttpResponse(
                response.code,
                response.message,
                response.header,
                response::body,
                response::contentLength,
                mutableMapOf()
            )
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        var addressList: List<InetAddress>? = null
        try {
            // Any exception from the service is logged and treated as no answer.
            httpDns?.let {
                addressList = it.lookup(hostname).map { dnsInfo ->
                    createAddress(dnsInfo, hostname)
                }
                    .filterNotNull().toList()
            }
        } catch (e: Exception) {
            logger.w(TAG, "httpdns lookup failed..$e", e)
        }
        // Covers three cases: the service is not ready, it returned nothing, or createAddress
        // rejected every entry.
        if (addressList.isNullOrEmpty()) {

            addressList = try {
                InetAddress.getAllByName(hostname).toList()
            } catch (e: NullPointerException) {
                // Converts a NullPointerException from the system resolver into
                // UnknownHostException, keeping the original as its cause, since that is the
                // failure type OkHttp's Dns contract uses.
                throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply {
                    initCause(e)
                }
            }
        }

        // Non-null at this point: either the service gave a non-empty list or getAllByName
        // returned one; its own UnknownHostException propagates unchanged.
        return addressList!!
    }
}
