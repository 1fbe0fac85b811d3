package com.heytap.httpdns.allnetHttpDns

/**
 * 全网通 DNS 配置
 */
internal data class AllnetDnsConfig(
    @Suppress("unused") val enable: Boolean,
    val region: String?,
    val appId: String = "",
    val appSecret: String = "",
    @Suppress("unused") val extDnsCallback: ExtDnsCallback? = null
)
