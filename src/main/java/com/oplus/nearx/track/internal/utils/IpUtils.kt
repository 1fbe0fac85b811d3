/*
 * Helpers for IP text: two regex checks for IPv4 and IPv6, and a parser that turns dotted decimal
 * IPv4 text into four bytes, or null when the text can't be parsed.
 */
package com.oplus.nearx.track.internal.utils

internal fun isIpv4(str: String?): Boolean {
    if (str == null) {
        return false
    }
    val blackSpaceStr = str.replace("\\s".toRegex(), "")
    return IpPattern.PATTERN.matcher(blackSpaceStr).matches()
}

internal fun isValidIpv6(str: String?): Boolean {
    if (str == null) {
        return false
    }
    return IpPattern.IPV6PATTERN.matcher(str).matches()
}

internal fun textToByteV4(src: String): ByteArray? {
    val retAddress = ByteArray(4)
    var token = 0L
    var tempAddr: Long
    var octets = 0
    val srcb = src.toCharArray()
    val srcb_length = srcb.size
    var ch: Char
    // Rejects empty input and anything longer than 15 chars, the length of 255.255.255.255.
    if (srcb_length == 0 || srcb_length > 15) return null
    var i1 = 0
    while (i1 < srcb_length) {
        ch = srcb[i1]
        if (ch == '.') {
            if (token < 0 || token > 255 || octets == 3) return null
            retAddress[octets++] = (token and 0xFF).toByte()
            token = 0L
        } else {
            val radix = 10
            tempAddr = Character.digit(ch, radix).toLong()
            if (tempAddr < 0) return null
            token = token * radix + tempAddr
        }
        i1++
    }
    // The last part fills all bytes not yet set, so with octets dots seen it must fit in (4 -
    // octets) bytes; e.g. "10.1" gives octets 1 and token 1, which is below 2^24, and the result
    // is 10.0.0.1.
    if (token < 0 || token >= 1L shl (4 - octets) * 8) return null
    when (octets) {
        0 -> {
            retAddress[0] = (token shr 24 and 0xFF).toByte()
            retAddress[1] = (token shr 16 and 0xFF).toByte()
            retAddress[2] = (token shr 8 and 0xFF).toByte()
            retAddress[3] = (token and 0xFF).toByte()
        }
        1 -> {
            retAddress[1] = (token shr 16 and 0xFF).toByte()
            retAddress[2] = (token shr 8 and 0xFF).toByte()
            retAddress[3] = (token and 0xFF).toByte()
        }
        2 -> {
            retAddress[2] = (token shr 8 and 0xFF).toByte()
            retAddress[3] = (token and 0xFF).toByte()
        }
        3 -> {
            retAddress[3] = (token and 0xFF).toByte()
        }
    }
    return retAddress
}
