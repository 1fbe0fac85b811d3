/*
 * Keeps process-wide concurrent maps from classes to lazy providers and from keys to instances,
 * plus a helper that logs errors through ChannelLog under "ClientDI".
 */
package app.channel

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object ClientDiRegistry {
    val serviceRegistry = ConcurrentHashMap<KClass<*>, Lazy<*>>()

    private val instanceRegistry = ConcurrentHashMap<Any, Any>()

    fun logError(message: String) {
        ChannelLog.logError("ClientDI", "onError, " + message)
    }
}
