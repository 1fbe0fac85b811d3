/*
 * Runs one server-host request through a chain of candidates until the request's own filter
 * accepts a mapped result. execute tries the configured server list in random order, then a last
 * or default host, then fallback entries, calling requestHost for each. requestHost builds the URL
 * and headers, sends them through the RequestExecutor service and converts the reply into a
 * ServerHostResult. The GSLB key returned in each response is written back to deviceResource, so
 * later requests carry it.
 */
package com.heytap.httpdns.serverHost

import androidx.core.util.b_2
import androidx.core.util.CommonUtils
import app.DeviceResolver
import app.LabelSource
import app.RequestExecutor
import logging.Logger
import app.util.url.UrlBuilder
import com.heytap.common.util.pickRandom
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsEnv
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.taphttp.core.HeyCenter

class DnsServerHostClient(
    val env: HttpDnsEnv,
    val logger: Logger?,
    val hostGet: DnsServerHostGet,
    val deviceResource: DeviceResource
) {

    private val tag = "DnsServerHost.Client"

    /**
     * Returns the first mapped result that resultFilter accepts. If none is accepted, it returns
     * the mapped value of the last attempt in the last-host or fallback stages, or null when
     * neither stage sent a request.
     */
    fun <RESULT : Any> execute(request: ServerHostRequest<RESULT>): RESULT? {
        hostGet.apply {

            // A missing hostListCall, or a null return from it, gives an empty list, so execution
            // goes straight to the last-host stage.
            val updateWay = config.hostListCall?.invoke(presetHost.value) ?: ArrayList()

            val serverList = updateWay.toMutableList()

            if (serverList.isNotEmpty()) {
                // Each pass removes one picked entry, so the loop runs once per element of the
                // copied list.
                while (serverList.isNotEmpty()) {
                    val server = pickRandom(serverList)!!

                    serverList.remove(server)

                    // Pairs the base URL with the value for the Host header; a null pair skips
                    // this server through continue.
                    val urlBase = when {
                        (b_2.t(server.host?.length) == 0) -> {
                            null
                        }

                        (CommonUtils.isBlankOrMatchesPattern(server.host)) -> {
                            // For hosts that match, the DeviceResolver service may supply the port
                            // and the Host header value, resolved from the server's preset host.
                            val ddrInfo = HeyCenter.getService(DeviceResolver::class.java)
                                ?.resolve(server.presetHost)
                            if (ddrInfo != null && ddrInfo.port > 0) {
                                server.port = ddrInfo.port
                            }
                            if (server.port == 0) {
                                server.port = if ("https" == server.scheme) 443 else 80
                            }
                            "${server.scheme}://${server.host}:${server.port}" to (ddrInfo?.host ?: "")
                        }

                        else -> {
                            "${server.scheme}://${server.host}" to ""
                        }
                    } ?: continue

                    val result = requestHost(urlBase.first, urlBase.second, request)

                    val mapped = request.resultMapper?.invoke(result)
                    // Only an explicit true from resultFilter ends the search; a missing filter or
                    // false moves on to the next server.
                    if (request.resultFilter?.invoke(mapped) == true) {
                        return mapped
                    }
                }
            }

            // 服务器列表均不可用时，按配置使用上次的域名或默认域名重试
            val lastHost = if (hostGet.env.preferLastHost) {
                config.lastHost?.invoke()
            } else {
                config.hostSupplier?.invoke()
            } ?: ""

            var mapped: RESULT? = null
            if (lastHost.isNotEmpty()) {
                logger?.info(tag, "get $lastHost ip info is null and retry use domain ")

                val result = requestHost(lastHost, null, request)

                mapped = request.resultMapper?.invoke(result)
                if (request.resultFilter?.invoke(mapped) == true)
                    return mapped
            }

            // 如果以上域名均无法解析，采用 IP 发起能力
            val defaultIPs = config.fallbackHosts?.invoke() ?: ArrayList<String>()

            if (defaultIPs.isNotEmpty()) {
                for (item in defaultIPs) {
                    if (!item.isNullOrEmpty()) {
                        // The resolver is asked about lastHost, not the item. Its scheme prefixes
                        // the item and its host becomes the Host header; a null answer skips the
                        // entry.
                        val urlBase = HeyCenter.getService(DeviceResolver::class.java)
                            ?.resolve(lastHost)

                        if (urlBase != null) {

                            val result = requestHost("${urlBase.scheme}://$item", urlBase.host, request)

                            mapped = request.resultMapper?.invoke(result)
                            if (request.resultFilter?.invoke(mapped) == true)
                                return mapped
                        }

                    }
                }
            }

            // 全部失败时返回最后一次请求的结果
            return mapped
        }
    }

    /**
     * Sends one request to host plus the request path and never throws: any exception while
     * building or executing becomes a ServerHostResult carrying the error text.
     */
    fun <RESULT : Any> requestHost(host: String, inHeader: String?, serverRequest: ServerHostRequest<RESULT>): ServerHostResult {
        val url = "$host${serverRequest.path}"
        val urlBuilder = UrlBuilder(url).apply {
            serverRequest.param.forEach {
                // Params with a null or empty key are dropped from the query.
                if (!it.key.isNullOrEmpty())
                    params.add(android.util.Pair(it.key, it.value))
            }
        }
        val requestUrl = urlBuilder.build()
        val builder = IRequest.Builder()
            .url(requestUrl)
            .apply {
                // An empty inHeader, such as the "" from an unresolved server, adds no Host
                // header.
                if (!inHeader.isNullOrEmpty()) {
                    addHeader("Host", inHeader)
                }
                addHeader("Connection", "Close")
            }
            .addHeader("Accept-Security", "v2")

        builder.addHeader(
            "Package-Name",
            HeyCenter.getService(LabelSource::class.java)!!.detail
        )

        // Versioned requests send the per-host and global command versions from prefs as
        // "host,global", each defaulting to 0. Other requests send the stored GSLB key.
        if (serverRequest.gslbVersioned) {
            val gslbKey = "gslb_cmd_ver_host_$host"
            builder.addHeader(
                "TAP-GSLB",
                "${deviceResource.prefs.getLong(gslbKey, 0L)},${deviceResource.prefs.getLong(
                    "gslb_cmd_ver_global", 0L)}"
            )
        } else {
            builder.addHeader("TAP-GSLB-KEY", deviceResource.gslbKey())
        }

        serverRequest.header.forEach { (key, value) ->
            builder.addHeader(key, value)
        }

        builder.setTimeOut(2000, 2000, 2000)

        logger?.info(tag, "request dns server: ${urlBuilder.build()} ,header:${builder.getHeader()}, hostInHeader:$inHeader, fast:true")

        val result = try {
            val request = builder.build()

            val handler = HeyCenter.getService(RequestExecutor::class.java)
                ?: throw NullPointerException("null cannot be cast to non-null type com.heytap.common.iinterface.IRequestHandler")
            val response = handler.execute(request)

            // The response's TAP-GSLB-KEY header, possibly null, is passed to updateGslbKey before
            // the result is built.
            val headKey = response?.getHeader()?.get("TAP-GSLB-KEY")
            deviceResource.updateGslbKey(headKey)
            ServerHostResult.fromResponse(tag, requestUrl, response, serverRequest.useCache, env, logger)
        } catch (e: Exception) {
            logger?.info(tag, "dns server failed $e")
            ServerHostResult(null, false, null, e.toString())
        }

        return result
    }
}
