/*
 * Fetches the server host list for one host from a remote endpoint and stores the parsed entries.
 * run() first claims the host in the manager's shared hosts set so that only one updater per host
 * proceeds at a time, and the finally block releases that claim. The response body is split into
 * lines of the form host,ttl,scheme. Valid entries go into the server host cache and a database
 * transaction. The earliest expiry among the new and stored entries is saved in shared preferences
 * as the next refresh time, and success or failure is reported through the manager's stat helper
 * when one exists.
 */
package com.heytap.httpdns.serverHost

import android.text.TextUtils
import androidx.core.util.b_2
import app.LabelSource
import app.RequestExecutor
import com.heytap.common.util.TimeProvider
import com.heytap.httpdns.ServerHostUpdateTransaction
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * 远程获取服务器IP列表
 */
class ServerHostListUpdater(
        val manager: ServerHostManager,
        val host: String,
        val networkType: String) : Runnable {

    override fun run() {
        // okNetwork starts as the caller's network type. On wifi a non-empty gslb key from the
        // response replaces it, and this value labels each stored entry and the database
        // transaction.
        var okNetwork: String? = networkType // 离开函数时使用新网络更新

        val inUpdateHosts = manager.hosts
        // Checking and adding under one lock stops two concurrent runs for the same host from both
        // fetching. The early return comes before the try, so a rejected run never removes the
        // other run's claim.
        synchronized(inUpdateHosts) {
            if (inUpdateHosts.contains(host)) {
                return // 已经在更新
            } else {
                inUpdateHosts.add(host)
            }
        }
        try {
        val env = manager.env
        val config = manager.config
        val spConfig = manager.spConfig
        val logger = manager.logger
        val dao = manager.dao

        val url = StringBuilder(ServerHostUrlBuilder.baseUrl(env))
                .append("/getHttpDnsServerList")
                .append("?region=").append(env.region)
                .toString()
        val newHeader = IRequest.Builder().url(url)
        newHeader.setTimeOut(3000, 3000, 3000)
        newHeader.addHeader("Connection", "Close")
        newHeader.addHeader("Accept-Security", "v2")
        val components = HeyCenter.Companion
        val labelSource = components.getService(LabelSource::class.java)
        newHeader.addHeader("Package-Name", labelSource!!.detail)
        val resource = manager.deviceResource
        newHeader.addHeader("TAP-GSLB-KEY", resource.getGslbKey())
        // The prefix check ignores case, so a host starting with HTTPS: also gets the forceHttps
        // header.
        if (host.startsWith("https:", true)) {
            newHeader.addHeader("forceHttps", "1")
        }
        var debugPort: Int? = null
        logger.verbose("DnsServerHost.Manager", "request host server. url:$url ,header:${newHeader.header}")
        val result = try {
            val requestExecutor = components.getService(RequestExecutor::class.java)
            val request = newHeader.build()
            val response = requestExecutor!!.execute(request)
            // The returned key is saved on every network type; only on wifi, and only when it is
            // non-empty, does it also replace okNetwork.
            val gslbKey = response?.header?.get("TAP-GSLB-KEY")
            if (networkType == "wifi" && !TextUtils.isEmpty(gslbKey)) {
                okNetwork = gslbKey
            }
            resource.saveGslbKey(gslbKey)
            // A null response makes the !! throw here, and the catch turns that into a failed
            // result. A missing or non-numeric debug port header leaves debugPort null.
            debugPort = response!!.header["httpdns_debug_port"]?.toIntOrNull()

            // parse response
            ServerHostResult.fromResponse("DnsServerHost.Manager", url, response, true, env, logger)
        } catch (e: Exception) {
            logger.debug("DnsServerHost.Client", "request server ip failed", e)
            // The failed result carries the exception text as its message, which the report and
            // the error log below use.
            ServerHostResult(null, false, null, e.toString())
        }

        // report
        val ipConfig = config
        val tapNetworkType = resource.deviceInfo
        val stat = manager.statHelper
        val msg = result.message ?: ""
        if (result.success) {
            if (stat != null) {
                stat.reportHttpDns(true, "/getHttpDnsServerList", "", env.region, tapNetworkType.summary, ipConfig.aug(), msg)
            }
            val body = result.body
            // Check body
            if (body != null && !body.isEmpty()) { // 服务端返回至少一个IP
                var nextTimeMinTimestamp = Long.MAX_VALUE
                // A provisional expiry five minutes ahead is written first. It stays in place
                // unless at least one line is accepted, in which case it is overwritten below.
                spConfig.value.edit().putLong("server_host.expired_at" + host, TimeProvider.currentTimeMillis() + 300 * 1000).apply()
                val result = ArrayList<Any>()
                val ips = body.split("\\r?\\n".toRegex())
                for (ip in ips) {
                    val info = ServerHostInfo(host, okNetwork ?: "")
                    var valid = true
                    try {
                        val split = ip.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (split.size < 3) {
                            valid = false
                        } else {
                            info.host = split[0]
                            val ttl = Integer.parseInt(split[1]) // 单位：秒
                            if (ttl <= 0) {
                                valid = false
                            } else {
                                info.expiredAt = TimeProvider.currentTimeMillis() + ttl * 1000
                                info.scheme = if (Integer.parseInt(split[2]) == 1) "https" else "http"
                            }
                        }
                    } catch (e : Throwable) {
                        valid = false
                    }
                    if (valid) {
                        info.port = if ("https" == info.scheme) 443 else 80
                        info.weight = 1
                    }
                    if (valid && info.isValid) {
                        // Outside pre-release builds, a debug port header replaces the default
                        // port derived from the scheme.
                        if (!env.isPreRelease && debugPort != null) {
                            info.port = b_2.t(debugPort)
                        }
                        result.add(info)
                        if (nextTimeMinTimestamp > info.expiredAt!!) {
                            nextTimeMinTimestamp = info.expiredAt ?: 0L
                        }
                    }
                }
                // If every line was rejected, neither the cache nor the database changes.
                if (result.isNotEmpty()) {
                    (manager.cacheLoader.value.serverHostCache()).put(host, result)
                    // update sqlite
                    try {
                        dao.database().doTransaction(ServerHostUpdateTransaction(host, okNetwork, result))
                    } catch (e: Exception) {
                        // A database failure is only logged, and the in-memory cache keeps the new
                        // list.
                        dao.logger?.warn("HttpDnsDao", "updateServerHostList sqlite error", null)
                    }
                    // get next time min and save sp.
                    val all = dao.queryServerHostList()
                    // Stored entries can only lower the minimum. If no entry was found at all, the
                    // value stays at Long.MAX_VALUE and nothing is written.
                    if (all != null) {
                        for (info in all) {
                            if (info.expiredAt!! < nextTimeMinTimestamp) {
                                nextTimeMinTimestamp = info.expiredAt!!
                            }
                        }
                    }
                    if (nextTimeMinTimestamp != Long.MAX_VALUE) {
                        spConfig.value.edit().putLong("server_host.expired_at" + host, nextTimeMinTimestamp).apply()
                    }
                }
            } else {
                logger.info("DnsServerHost.Manager", "updateServerHostThread success but body empty. msg:$msg", null)
            }
        } else {
            if (stat != null) {
                stat.reportHttpDns(false, "/getHttpDnsServerList", "", env.region, tapNetworkType.summary, ipConfig.aug(), msg)
            }
            logger.error("DnsServerHost.Manager", "updateServerHostThread failed. msg:$msg")
        }
        } finally {
            synchronized(inUpdateHosts) {
                inUpdateHosts.remove(host)
            }
        }
    }
}
