/*
 * Declares what a device service client offers: connection lifecycle, registering and subscribing
 * callbacks by action, binding a MyDevicesInterface, and a generic call that takes a type code and
 * a Bundle.
 */
package com.oplus.mydevices.sdk

import android.os.Bundle
import com.heytap.deviceinfo.MyDevicesInterface
import com.oplus.mydevices.sdk.internal.RemoteService.ResultCallback

interface DeviceServiceApi {
    fun connect()
    fun disconnect()
    fun release()
    fun register(action: String?, callback: ResultCallback?)
    fun subscribe(event: String?, action: String?, callback: ResultCallback?)
    fun unsubscribe(action: String?, callback: ResultCallback?)
    fun unregister(action: String?, callback: ResultCallback?)
    fun bind(myDevicesInterface: MyDevicesInterface?)
    fun unbind()
    fun call(type: Int, params: Bundle?): Bundle?

}
