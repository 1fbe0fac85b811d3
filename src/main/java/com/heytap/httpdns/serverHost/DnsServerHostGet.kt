/*
 * Builds DnsServerHostGet instances whose Params hold lambdas for the current DNS server host, a
 * last host, fallback hosts and a lookup from a host to its cached server list. create backs the
 * lookup with a ServerHostManager cache. Entries that do not match the host and device region are
 * skipped, and unexpired valid entries are preferred over expired ones. The chosen hosts are added
 * to WhiteHttpPolicy. When nothing fresh is found and the stored expiry time has passed, a
 * ServerHostRequestTask is queued on the manager's executor to refresh the list. createExtended
 * has an always-empty lookup and adds fallback IPs only in debug test environments.
 */
package com.heytap.httpdns.serverHost

import app.dns.ExpirableList
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.env.HttpDnsEnv
import com.heytap.httpdns.env.WhiteHttpPolicy
import endpoints.ServerAddresses

public class DnsServerHostGet internal constructor(val env: HttpDnsEnv, val config: Params) {

    /**
     * Computed on first access only, so later changes in env are not reflected here.
     */
    val presetHost: String by lazy {
        ServerHostUrlBuilder.dnsServerHost(env)
    }

    /**
     * All fields are lateinit, so reading one that a factory left unset throws
     * UninitializedPropertyAccessException; create never sets fallbackHosts.
     */
    class Params {

        lateinit var lastHost: () -> String

        lateinit var hostSupplier: () -> String

        lateinit var hostListCall: (String?) -> List<ServerHostInfo>

        lateinit var fallbackHosts: () -> List<String>
    }

    companion object {
        @JvmStatic
        public fun create(
            env: HttpDnsEnv,
            serverHostManager: ServerHostManager? = null
        ): DnsServerHostGet {
            val config = Params()
            //host -> ip
            if (serverHostManager != null) {
                // A null or empty host returns an empty list without reading the cache or
                // scheduling a refresh.
                config.hostListCall = { it ->
                    if (it == null || it.isEmpty()) {
                        emptyList()
                    } else {
                        // A device with no title is matched with the region "", not skipped.
                        val iso = serverHostManager.deviceInfo.value.title ?: ""
                        //获取某个host下的list
                        val cacheFileName =
                            serverHostManager.cacheLoader.value.query(ServerHostListLookup(serverHostManager, it))
                        // The key is set on the query result before get() so that the lookup is
                        // scoped to this host.
                        cacheFileName.key = it
                        val sourceList = cacheFileName.get().toMutableList()
                        val findList = ExpirableList<ServerHostInfo>()
                        //对过期的标记 而不删除
                        if (sourceList.isNotEmpty()) {

                            val first = ArrayList<ServerHostInfo>()  //未过期可用
                            val second = ArrayList<ServerHostInfo>()   //失效
                            val third = ArrayList<ServerHostInfo>()  //过期可用

                            // Example: A is valid and unexpired, B is valid but expired, and C is
                            // invalid. Then first=[A], third=[B], second=[C], and the result is
                            // [A] with expired=false.
                            sourceList.forEach { serverHostInfo ->
                                if (serverHostInfo.isMatched(it, iso).not()) {
                                    //地区对不上
                                    return@forEach
                                }
                                if (serverHostInfo.isValid().not()) {
                                    second.add(serverHostInfo)
                                } else if (serverHostInfo.isExpired()) {
                                    third.add(serverHostInfo)
                                } else {
                                    first.add(serverHostInfo)
                                }
                            }

                            for (sth in second) {
                                sourceList.remove(sth)
                            }

                            // If first and third are both empty, items becomes an empty list
                            // marked expired, which takes the refresh path below.
                            if (first.isNotEmpty()) {
                                findList.items = first
                                findList.expired = false
                            } else {
                                findList.items = third
                                findList.expired = true
                            }

                        }
                        if (findList.items?.isNotEmpty() == true) {
                            findList.items?.map { it.host }?.filterNotNull()?.toList()
                                ?.let { WhiteHttpPolicy.addAll(it) }
                            findList.items?.filter { it.scheme != "https" }?.map { it.presetHost.replace("http://","") }
                                ?.let { WhiteHttpPolicy.addAll(it) }
                        }
                        serverHostManager.logger.i(
                            "DnsServerHost.Manager",
                            "get ip list $it from cache:${findList.items},$findList"
                        )
                        // The key defaults to 0, so a host with no stored expiry time always
                        // schedules a refresh. The refresh is asynchronous, so this call still
                        // returns what the cache has now.
                        if (findList.expired || findList.items == null || findList.items!!.isEmpty()) {
                            //未找到可用 看下是否需要更新缓存的list
                            val expirePre = serverHostManager.spConfig.value.getLong(
                                "server_host.expired_at" + it,
                                0
                            )
                            if (expirePre < TimeUtil.currentTime()) {
                                //取异步请求任务集合更新serverList
                                serverHostManager.deviceResource.executor.execute(
                                    ServerHostRequestTask(
                                        serverHostManager,
                                        it,
                                        serverHostManager.deviceInfo.value.title
                                    )
                                )
                            }
                            // Expired entries are still returned as a stopgap unless one of them
                            // is a void entry.
                            if (findList.items == null || findList.items!!.isEmpty()) {
                                emptyList()
                            } else if (findList.expired &&
                                findList.items!!.any { info -> info.host.startsWith("-") }
                            ) {
                                //过期并且含有 void ip 取空
                                emptyList()
                            } else {
                                findList.items!!
                            }
                        } else {
                            //含有 void ip 取空
                            if (findList.items!!.any { info -> info.host.startsWith("-") }) {
                                emptyList()
                            } else {
                                findList.items!!
                            }
                        }
                    }
                }
            } else {
                // With no manager there is no cache, so every lookup is empty.
                config.hostListCall = {
                    emptyList<ServerHostInfo>()
                }
            }
            config.hostSupplier = {
                ServerHostUrlBuilder.dnsServerHost(env)
            }
            config.lastHost = {
                ServerHostUrlBuilder.dnsServerHost(env)
            }
            return DnsServerHostGet(env, config)
        }

        @JvmStatic
        public fun createExtended(env: HttpDnsEnv): DnsServerHostGet {
            val config = Params()
            config.hostListCall = {
                emptyList()
            }
            config.hostSupplier = {
                ServerHostUrlBuilder.extDnsServerHost(env)
            }
            config.lastHost = {
                ServerHostUrlBuilder.DEFAULT_EXTENDED_TEST_HOST
            }
            // Built fresh on each call. Outside a debug test environment it is always empty.
            config.fallbackHosts = {
                val hosts = mutableListOf<String>()
                if (env.isDebug && env.isTestEnv) {
                    // Any failure while reading or splitting the address string is swallowed,
                    // leaving the list empty.
                    try {
                        hosts.addAll(ServerAddresses.fallbackIps.split(","))
                    } catch (e: Throwable) {
                        //no op
                    }
                }
                hosts
            }
            return DnsServerHostGet(env, config)
        }
    }

}
