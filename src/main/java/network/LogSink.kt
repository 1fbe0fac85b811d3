package network

/**
 * Takes the DNS library's log lines, one method per level; true means the line was handled.
 */
interface LogSink {
    fun v(tag: String, format: String, throwable: Throwable?): Boolean
    fun d(tag: String, format: String, throwable: Throwable?): Boolean
    fun i(tag: String, format: String, throwable: Throwable?): Boolean
    fun w(tag: String, format: String, throwable: Throwable?): Boolean
    fun e(tag: String, format: String, throwable: Throwable?): Boolean
}
