// Stand-in for the card-request SDK's log sink port (cardrequest.util.CardRequestLogger): a host app may set one on
// CardRequestLog to take the SDK's log lines instead of logcat.
package cardrequest.util

interface CardRequestLogger {
    fun log(priority: Int, tag: String, message: String)
}
