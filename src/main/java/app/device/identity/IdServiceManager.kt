/*
 * Binds the id service only when no service is held, blocking the caller for up to three seconds
 * while it connects, then asks it for the requested ids and caches each returned entry. The
 * volatile service reference is cleared when deathRecipient fires, so a later collect binds again.
 */
package app.device.identity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import remote.service.aidl.IIdService

/**
 * Binds the system device-id service and reads the ids it gives into the collector's cache.
 */
class IdServiceManager private constructor() {

    object Holder {
        @JvmField
        val INSTANCE = IdServiceManager()
    }

    @JvmField
    @Volatile
    var service: IIdService? = null

    @JvmField
    val lock = Object()

    @JvmField
    val deathRecipient = IBinder.DeathRecipient { service = null }

    private val connection = ServiceBinderConnection(this)

    fun collect(context: Context, collectors: MutableList<String>, clearCache: Boolean) {
        if (collectors.isEmpty()) return
        if (service == null) {
            val intent = Intent(IIdService.Stub.DESCRIPTOR).setComponent(ComponentName(SERVICE_PACKAGE, SERVICE_CLASS))
            synchronized(lock) {
                val bound = try {
                    context.applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                } catch (e: SecurityException) {
                    false
                }
                // Waits only if the bind call succeeded and no service has arrived yet. The wait
                // ends after 3000 ms or on a notify of lock, and collect goes on whether or not
                // service is set.
                if (bound && service == null) lock.wait(BIND_TIMEOUT_MS)
            }
        }
        // With no service after the wait, or any exception from the remote call, collect returns
        // with nothing cached.
        val ids = try {
            service?.getIds(ArrayList(collectors))
        } catch (e: Exception) {
            null
        } ?: return
        for ((key, value) in ids) {
            DeviceIdCollector.Holder.INSTANCE.cacheEntry(key, value, collectors)
        }
    }

    private companion object {
        const val SERVICE_PACKAGE = "com.oplus.ids"
        const val SERVICE_CLASS = "com.oplus.ids.IdService"
        const val BIND_TIMEOUT_MS = 3000L
    }
}
