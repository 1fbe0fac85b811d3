// Stand-in for the vendor network library's address patterns (com.heytap.common.util.MatchPatterns):
// an IPv4 literal, and an IPv6 literal.
package com.heytap.common.util

import java.util.regex.Pattern

object MatchPatterns {
    @JvmField
    val STRIPPED_PATTERN: Pattern =
        Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    @JvmField
    val RAW_PATTERN: Pattern =
        Pattern.compile("^\\[?(([0-9a-fA-F]{0,4}:){2,7}[0-9a-fA-F]{0,4}(%[0-9a-zA-Z]+)?)]?$")
}
