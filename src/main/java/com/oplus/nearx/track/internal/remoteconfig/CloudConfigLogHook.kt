/*
 * Adapts the cloud-config library's Logger.LogCallback onto the track module's logger, forwarding
 * tag, format, throwable and arguments at the matching level. The class holds no state, so one
 * instance can serve every call.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.utils.logger
import logging.Logger

/**
 * Routes Logger output from the cloud-config library into the track logger, one method per level.
 * Every level returns true.
 */
class CloudConfigLogHook : Logger.LogCallback {
    /**
     * The overrides differ only in which logger method they call, so a new level needs one more
     * override of this same shape.
     */
    override fun v(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        logger.v(tag, format, tr, obj)
        return true
    }

    override fun d(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        logger.d(tag, format, tr, obj)
        return true
    }

    override fun i(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        logger.i(tag, format, tr, obj)
        return true
    }

    override fun w(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        logger.w(tag, format, tr, obj)
        return true
    }

    override fun e(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        logger.e(tag, format, tr, obj)
        return true
    }
}
