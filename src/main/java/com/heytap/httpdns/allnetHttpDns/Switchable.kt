/*
 * Interface for a service that reports through isEnabled whether it is switched on.
 */
package com.heytap.httpdns.allnetHttpDns

/**
 * 一个可切换的服务
 */
internal interface Switchable {

    fun isEnabled(): Boolean

}
