package com.oplus.carlink.domain.exception

/**
 * A cloud request that failed: code is the server's (or the app's own, e.g. 6003 for no network)
 * and msg its text.
 */
open class HttpException(val code: Int, val msg: String) : Exception(msg)
