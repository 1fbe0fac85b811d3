package app.log

/**
 * All parameters have defaults, so callers may pass any subset by name.
 */
object LogHelper {
    fun log(tag: String = "TLog", throwable: Exception? = null, msg: String = "") {
    }
}
