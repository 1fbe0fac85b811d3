// Stand-in for the my-devices SDK's process-wide holder (com.oplus.mydevices.sdk.MyDevicesServiceHolder):
// the app context, the app's device-service managers, and the connection to the device-centre app, made on
// first use (it binds com.heytap.mydevices when that app is installed; without it there is no service).
package com.oplus.mydevices.sdk

import android.content.Context
import com.heytap.deviceinfo.MyDevicesInterface
import com.oplus.mydevices.sdk.internal.DeviceServiceConnection
import java.util.concurrent.CopyOnWriteArrayList

object MyDevicesServiceHolder {
    @JvmStatic
    @Volatile
    var appContext: Context? = null

    val context: Context?
        get() = appContext

    /** The app's managers; the app adds its manager here at start. */
    @JvmField
    val _managers: MutableList<DeviceServiceApi> = CopyOnWriteArrayList()

    /** The managers the device-centre callbacks are handed to. */
    val callbacks: List<DeviceServiceApi>
        get() = _managers

    val activeCount: Int
        get() = _managers.size

    @Volatile
    internal var serviceConnection: DeviceServiceConnection? = null
        private set

    @Synchronized
    fun service(): MyDevicesInterface? {
        val connection = serviceConnection ?: DeviceServiceConnection().also {
            serviceConnection = it
            it.bindDeviceProxy()
        }
        return connection.remoteInterface
    }
}
