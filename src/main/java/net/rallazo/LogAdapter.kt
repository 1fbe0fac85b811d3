/*
 * Bridges Logger.LogCallback onto a LogSink. Each of the five overrides passes tag, format and
 * throwable to the sink method of the same name and returns the sink's Boolean unchanged.
 */
package net.rallazo

import logging.Logger
import network.LogSink

/**
 * The sink is fixed at construction and shared by all five overrides.
 */
class LogAdapter(private val logger: LogSink) : Logger.LogCallback {

    override fun d(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        return logger.d(tag, format, throwable)
    }

    override fun e(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        return logger.e(tag, format, throwable)
    }

    override fun i(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        return logger.i(tag, format, throwable)
    }

    override fun v(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        return logger.v(tag, format, throwable)
    }

    override fun w(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
        return logger.w(tag, format, throwable)
    }
}
