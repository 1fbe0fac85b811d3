/*
 * Answers provider calls from the device center. Each call's extras are logged first.
 * "car_control" parses the "extra" string into a control command and runs it through
 * CarStateManager with the device center source. "reconnect_car" activates the default car. Any
 * other method name goes to the superclass.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.mydevices.sdk.DeviceAppProvider

/**
 * Provider for my device.
 */
class DeviceCenterProvider : DeviceAppProvider() {

    companion object {
        private const val TAG = "DeviceCenterProvider"
        const val AUTHORITY = "com.heytap.carlink.MyDeviceAppProvider"
    }

    /**
     * Both handled methods return a new empty Bundle even when the command is skipped or fails, so
     * the result never reports success.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // This is null when extras is null. Otherwise it holds "key = value, " pairs with a
        // trailing separator, e.g. keys a=1 and b=2 give "a = 1, b = 2, ".
        val extraStr = extras?.keySet()
            ?.let { keys ->
                extras.run {
                    StringBuilder().apply {
                        for (key in keys) {
                            append("$key = ${get(key)}, ")
                        }
                    }
                }
            }
        LogUtils2.logDebugLong(TAG, "method $method $extraStr")
        when (method) {
            "car_control" -> {
                DeviceCenterManager.instance.handleDeviceCenterCommand(extras)
                return Bundle()
            }

            "reconnect_car" -> {
                // also runs the reconnect before the bundle is returned.
                return Bundle().also {
                    DeviceCenterManager.instance.handleReconnectCar(extras)
                }
            }

            else -> {
            }
        }
        // Unrecognised method names are not handled here and fall through to the base provider.
        return super.call(method, arg, extras)
    }

    /**
     * A missing "extra" string or one that ShortcutMenuBuilder cannot parse is logged and dropped.
     */
    private fun DeviceCenterManager.handleDeviceCenterCommand(extras: Bundle?) {
        val commandStr = extras?.getString("extra")
        if (commandStr == null) {
            LogUtils2.logErrorWithTag(TAG, "Extra is null when execute device center command.")
            return
        }
        val command = ShortcutMenuBuilder.buildControlCommand(commandStr)
        if (command == null) {
            LogUtils2.logErrorWithTag(TAG, "Command is null, will not execute.")
            return
        }
        CarStateManager.getInstance().executeControl(command, CommandSource.SOURCE_DEVICE_CENTER)
    }

    /**
     * extras is ignored here, and the target is always the default car. Without a default car
     * nothing is activated.
     */
    private fun DeviceCenterManager.handleReconnectCar(extras: Bundle?) {
        val defaultCar = CarStateManager.getInstance().getDefaultCarInfo()
        if (defaultCar == null) {
            LogUtils2.logErrorWithTag(TAG, "Car information is null when reconnect car.")
            return
        }
        CarStateManager.getInstance().activeCar(defaultCar.carId)
    }
}
