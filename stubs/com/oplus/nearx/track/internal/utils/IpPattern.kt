// Stand-in for the tracking SDK's address patterns (com.oplus.nearx.track.internal.utils.IpPattern): a dotted IPv4
// address, and an IPv6 address in full or compressed (::) form.
package com.oplus.nearx.track.internal.utils

import java.util.regex.Pattern

object IpPattern {
    private const val OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"

    @JvmField
    val PATTERN: Pattern = Pattern.compile("^$OCTET(\\.$OCTET){3}$")

    @JvmField
    val IPV6PATTERN: Pattern = Pattern.compile(
        "^(([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}" +
            "|([0-9a-fA-F]{1,4}:){1,7}:" +
            "|([0-9a-fA-F]{1,4}:){1,6}:[0-9a-fA-F]{1,4}" +
            "|([0-9a-fA-F]{1,4}:){1,5}(:[0-9a-fA-F]{1,4}){1,2}" +
            "|([0-9a-fA-F]{1,4}:){1,4}(:[0-9a-fA-F]{1,4}){1,3}" +
            "|([0-9a-fA-F]{1,4}:){1,3}(:[0-9a-fA-F]{1,4}){1,4}" +
            "|([0-9a-fA-F]{1,4}:){1,2}(:[0-9a-fA-F]{1,4}){1,5}" +
            "|[0-9a-fA-F]{1,4}:(:[0-9a-fA-F]{1,4}){1,6}" +
            "|:((:[0-9a-fA-F]{1,4}){1,7}|:))$"
    )
}
