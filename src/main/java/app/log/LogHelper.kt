/*
 * Forwards messages to LogUtils2 error logging, either with a throwable or with a prefix joined to
 * the message.
 */
package app.log

import com.oplus.carlink.domain.utils.LogUtils2

object LogHelper {
    fun log(tag: String = "TLog", throwable: Exception? = null, msg: String = "") {
        LogUtils2.logErrorWithThrowable(tag, msg, throwable)
    }

    /**
     * A null message is appended as the text "null".
     */
    fun logMessage(prefix: String, message: String?, tag: String) {
        LogUtils2.logErrorWithTag(tag, prefix + message)
    }
}
