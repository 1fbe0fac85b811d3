// Stand-in for the vendor network library's text patterns (com.heytap.common.util.MatchPatterns): what counts as
// a blank value, once whitespace is stripped (STRIPPED_PATTERN) or as given (RAW_PATTERN).
package com.heytap.common.util

import java.util.regex.Pattern

object MatchPatterns {
    @JvmField
    val STRIPPED_PATTERN: Pattern = Pattern.compile("")

    @JvmField
    val RAW_PATTERN: Pattern = Pattern.compile("\\s*")
}
