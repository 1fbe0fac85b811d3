/*
 * Resolves IP addresses for one host through a signed HTTP DNS request, keeping results in an
 * in-memory map keyed by host plus carrier name, with the database behind it. On its first call,
 * getDnsList copies database rows into the map. After that it answers from the map. It goes to the
 * server only when the map has nothing, onlyCache is false, and at least REQUEST_INTERVAL has
 * passed since the last request. The JSON reply is turned into IpInfo entries by resultMapper. A
 * non-empty result goes into the map at once and is written to the database by IpInfoStoreTask on
 * the executor.
 */
package com.heytap.httpdns.allnetHttpDns

import app.DeviceResolver
import com.heytap.common.bean.DnsType
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsEnv
import com.heytap.httpdns.serverHost.DnsServerHostClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import org.json.JSONObject
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections

internal class AllnetDnsSub(
    private val host: String,
    private val env: HttpDnsEnv,
    private val deviceResource: DeviceResource,
    val database: HttpDnsDao
) {

    /**
     * These lazy properties read deviceResource the first time they are used, not when the object
     * is built.
     */
    private val logger by lazy {
        deviceResource.logger
    }
    private val ioExecutor by lazy {
        deviceResource.executor
    }
    private val deviceInfo by lazy {
        deviceResource.deviceInfo
    }
    private val httpUrl by lazy {
        // This may be null; it is used through ?. below, so when no resolver is available the uri
        // parameter is an empty string.
        HeyCenter.getService(DeviceResolver::class.java)
    }
    private val requestClient by lazy {
        DnsServerHostClient(
            env,
            logger,
            DnsServerHostGet.createExtended(env),
            deviceResource
        )
    }
    /**
     * lock guards pendingRequests; hasPendingRequests returns true while the count is above zero.
     */
    private val lock = Any()
    private var pendingRequests = 0

    /**
     * Keys join host and carrier name with no separator, so host "a.com" on carrier "X" is stored
     * under "a.comX"; each carrier of this host has its own entry.
     */
    private val ramCache: MutableMap<String, List<IpInfo>> = LinkedHashMap()
    /**
     * The database is read once per instance; an empty database result is not put in ramCache, so
     * later calls go on to the network path.
     */
    private var dbLoaded = false
    /**
     * Starts at 0, so the first network request is not throttled.
     */
    private var lastRequestTime = 0L

    fun hasPendingRequests(): Boolean {
        synchronized(lock) {
            return pendingRequests > 0
        }
    }

    /**
     * Returns a copy of the cached list, null on a cache-only miss or when throttled, or a
     * read-only list from the server; appId and appSecret go into the signature, and hostUrl
     * supplies only the protocol and port.
     */
    @Suppress("unused")
    fun getDnsList(hostUrl: String, appId: String, appSecret: String, onlyCache: Boolean): List<IpInfo>? {
        val carrier = deviceInfo.carrierName()
        if (!dbLoaded) {
            dbLoaded = true
            val dbCache = database.queryIpInfoList(host, DnsType.TYPE_HTTP_ALLNET, carrier)
            if (!dbCache.isNullOrEmpty()) ramCache[host + carrier] = dbCache
            logger.d(
                TAG,
                "getDnsListImpl. read from db to cache. host:$host,$dbCache,carrier:$carrier"
            )
        }
        // toMutableList copies the cached list, so callers cannot change the map's contents
        // through the returned list.
        var ipInfos = ramCache[host + carrier]?.toMutableList()
        if (ipInfos != null && ipInfos.isNotEmpty()) {
            logger.d(TAG, "getDnsListImpl. got ram cache for host:$host, carrier:$carrier")
            return ipInfos
        }
        if (onlyCache) {
            logger.d(TAG, "getDnsListImpl. return for only cache. host:$host, carrier:$carrier")
            return null
        }
        val now = TimeUtil.currentTimeMillis()
        // For example, with the last request at 100000 ms and now at 150000 ms, the gap of 50000
        // is below 60000, so the call returns null without any network call.
        if (now - this@AllnetDnsSub.lastRequestTime < REQUEST_INTERVAL) {
            logger.d(
                TAG,
                "getDnsListImpl. return for req gap less than 60_000 ms. host:$host, carrier:$carrier"
            )
            return null
        }
        logger.d(TAG, "getDnsListImpl. request from server. host:$host, carrier:$carrier")
        val url = httpUrl?.resolve(hostUrl)
        var uri: String? = url?.run {
            val isSecure = protocol == "https"
            val isDefaultPort = if (protocol == "http" && port == DEFAULT_HTTP_PORT) {
                true
            } else {
                isSecure && port == DEFAULT_HTTPS_PORT
            }
            val portStr = if (isDefaultPort) {
                ""
            } else {
                ":${port}"
            }
            StringBuilder().apply {
                append(protocol)
                append("://")
                append(this@AllnetDnsSub.host)
                append(portStr)
            }.toString()
        }

        if (uri == null) {
            uri = ""
        }

        // resultFilter returns true only for a non-null, non-empty list.
        val request = ServerHostRequest<List<IpInfo>>(DNS_ALLNET_SERVER_HOST_PATH, false).apply {
            resultFilter = {
                it?.isNotEmpty() == true
            }
            // A response that is not successful, or whose JSON ret is not 200, maps to an empty
            // list.
            resultMapper = resultMapper@{
                if (it?.success == true) {
                    val extDnsResult = ExtDnsResult()
                    val list = extDnsResult.list
                    var throwable: Throwable? = null
                    val string = it.body
                    if (string == null || string.isEmpty()) {
                        extDnsResult.msg = "empty body"
                    } else {
                        try {
                            JSONObject(string).run {
                                // getInt, getJSONObject and getBoolean throw when a key is missing
                                // or has the wrong type; the catch below turns this into ret -1.
                                extDnsResult.ret = getInt("ret")
                                extDnsResult.version = getInt("version")
                                if (has("errmsg")) {
                                    extDnsResult.msg = getString("errmsg")
                                }
                                if (has("result")) {
                                    getJSONObject("result").run {
                                        val ttl = getInt("ttl")
                                        // A ttl of zero or less throws IllegalArgumentException,
                                        // which is caught below, so the whole reply is discarded.
                                        require(ttl > 0) {
                                            "Error: ttl <= 0"
                                        }
                                        val ipStr = if (has("ip")) getString("ip") else null
                                        if (ipStr?.isNotEmpty() == true) {
                                            val array: List<String> =
                                                ipStr.split(",".toRegex()).run {
                                                    val index = indexOfLast {
                                                        it.isNotEmpty()
                                                    }
                                                    if (index >= 0) {
                                                        subList(0, index + 1)
                                                    } else {
                                                        emptyList()
                                                    }
                                                }
                                            if (host.isNotEmpty()) {
                                                for (element in array) {
                                                    val ipInfo =
                                                        IpInfo(
                                                            host = host,
                                                            dnsType = DnsType.TYPE_HTTP_ALLNET.value(),
                                                            ttl = ttl,
                                                            carrier = deviceInfo.carrierName(),
                                                            ip = element,
                                                        )
                                                    // Entries with an empty IP string, and entries that
                                                    // report isExpire, are left out.
                                                    if (element.isNotEmpty() && !ipInfo.isExpire()) {
                                                        list.add(ipInfo)
                                                    }
                                                }
                                            }
                                        }

                                        // These flags are parsed, but only the list leaves
                                        // resultMapper.
                                        if (has("white")) extDnsResult.white = getBoolean("white")
                                        if (has("black")) extDnsResult.black = getBoolean("black")
                                        if (has("ecFilter")) extDnsResult.ecFilter = getBoolean("ecFilter")
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            throwable = e
                        }
                        // An error after some IPs were added still sets ret to -1, so the partly
                        // filled list is thrown away.
                        throwable?.let { e->
                            extDnsResult.ret = -1
                            extDnsResult.msg = e.message
                            logger.w(
                                TAG,
                                "parse ext dns data $extDnsResult"
                            )
                        }
                    }

                    if (extDnsResult.ret == HTTP_RESP_OK) {
                        return@resultMapper list
                    }
                    return@resultMapper emptyList()
                }
                emptyList<IpInfo>()
            }
        }


        // The same ts string goes into the signature input and the ts parameter.
        val ts = TimeUtil.currentTimeMillis().toString()
        // MD5 signature of the request parameters, empty when MD5 is unavailable
        val input = "appId=$appId&appSecret=$appSecret&dn=$host&ts=$ts"
        val bytes = input.toByteArray(Charset.defaultCharset())
        var hash = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(bytes)
            val builder = StringBuilder()
            for (b in digest.digest()) {
                // The mask maps the signed byte to 0..255, and values below 16 get a leading zero
                // so every byte gives two hex characters; for example 0x0a becomes "0a".
                val value = b.toInt() and 0xff
                if (value < 16) {
                    builder.append("0")
                }
                builder.append(Integer.toString(value, 16))
            }
            hash = builder.toString()
        } catch (e: NoSuchAlgorithmException) {
        }
        // appSecret is not sent as a parameter; it reaches the server only through the sign value.
        request.addParam(PARAM_HOST, host)
            .addParam(PARAM_TS, ts)
            .addParam(PARAM_APP_ID, appId)
            .addParam(PARAM_SIGN, hash)
            .addParam(PARAM_URI, uri)
            .addParam(PARAM_FORMAT, PARAM_FORMAT_JSON)
        val iplist = requestClient.execute(request)
        // This is set whenever execute returns, even with an empty result, so an empty reply also
        // blocks requests for the next 60000 ms.
        lastRequestTime = TimeUtil.currentTimeMillis()
        if (!iplist.isNullOrEmpty()) {
            logger.d(TAG, "getDnsListImpl. store to ram. host:$host, carrier:$carrier")
            // With no cache entry yet, a new list is put in ramCache and then filled in place.
            if (ipInfos == null) {
                ipInfos = mutableListOf()
                ramCache[host + carrier] = ipInfos
            }
            ipInfos.clear()
            ipInfos.addAll(iplist)
            logger.d(TAG, "getDnsListImpl. store to db. host:$host, carrier:$carrier")
            // ramCache is updated on this thread before the database write is queued on the
            // executor.
            ioExecutor.execute(IpInfoStoreTask(this@AllnetDnsSub, iplist))
        }
        // Returns null when execute returns null, and an empty list when the server gave no usable
        // IPs.
        return iplist?.let { Collections.unmodifiableList(it) }
    }

    /**
     * Holds the parsed reply; ret starts at -1, so a body that never sets ret is treated as
     * failed.
     */
    data class ExtDnsResult (var ret: Int = HTTP_RESP_UNKNOWN,
                        var msg: String? = null,
                        var version: Int = 0,
                        val list: MutableList<IpInfo> = mutableListOf(),
                        var white: Boolean = false,
                        var black: Boolean = false,
                        var ecFilter: Boolean = false)

    companion object {
        private const val TAG = "AllnetDnsSub"
        private const val REQUEST_INTERVAL = 60000L
        private const val DNS_ALLNET_SERVER_HOST_PATH = "/httpdns/get"
        private const val DEFAULT_HTTP_PORT = 80
        private const val DEFAULT_HTTPS_PORT = 443
        private const val PARAM_HOST = "dn"
        private const val PARAM_TS = "ts"
        private const val PARAM_APP_ID = "appId"
        private const val PARAM_SIGN = "sign"
        private const val PARAM_URI = "uri"
        private const val PARAM_FORMAT = "f"
        private const val PARAM_FORMAT_JSON = "json"
        private const val HTTP_RESP_OK = 200
        private const val HTTP_RESP_UNKNOWN = -1
    }
}
