package com.heytap.httpdns.command

/**
 * 命令信息。
 */
data class CommandInfo(
    val cmd: Int,
    val version: Long,
    val args: Any?
)
