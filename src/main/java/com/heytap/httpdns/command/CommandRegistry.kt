/*
 * Holds the device resource code, read once at construction, and a concurrent map meant for
 * commands.
 */
package com.heytap.httpdns.command

import com.heytap.httpdns.HttpDnsCore

import java.util.concurrent.ConcurrentHashMap

/**
 * 命令注册表。
 */
class CommandRegistry internal constructor(httpDnsCore: HttpDnsCore) {
    private val sdkCode: String = httpDnsCore.deviceResource.getCode()

    private val commands = ConcurrentHashMap<Any, Any>()
}
