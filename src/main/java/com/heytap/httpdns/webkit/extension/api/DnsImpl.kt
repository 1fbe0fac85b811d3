/*
 * Wraps a HeyCenter and exposes its logger, which is read from the center lazily on first use.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.nearx.taphttp.core.HeyCenter
import logging.Logger

internal class DnsImpl(val center: HeyCenter) {
    val logger: Logger by lazy { center.logger }
}
