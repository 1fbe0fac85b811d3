/*
 * Runnable that, when run, writes the given IpInfo list through the sub's database with
 * insertOrReplaceIpInfo.
 */
package com.heytap.httpdns.allnetHttpDns

import okhttp3.httpdns.IpInfo

internal class IpInfoStoreTask(
    private val sub: AllnetDnsSub,
    private val ipInfo: List<IpInfo>
) : Runnable {
    override fun run() {
        sub.database.insertOrReplaceIpInfo(ipInfo)
    }
}
