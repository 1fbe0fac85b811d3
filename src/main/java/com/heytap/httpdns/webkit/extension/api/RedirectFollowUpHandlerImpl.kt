/*
 * Holds a HeyCenter and reads its logger lazily, on first access to logger.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.nearx.taphttp.core.HeyCenter
import logging.Logger

internal class RedirectFollowUpHandlerImpl(private val center: HeyCenter) {
    private val logger: Logger by lazy { center.logger }
}
