/*
 * Receives device center broadcasts and dispatches on the action. Control and reconnect broadcasts
 * follow the same steps as the provider calls. A refresh broadcast starts an IO coroutine. If the
 * account is logged in, the coroutine loads fusion data for the car id and either updates the
 * device entry or, when no data exists, removes the stored device with that id. If logged out, it
 * runs the logout handling instead. Intents with a null or unknown action do nothing.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 广播接收器，用于接收来自 my_device 模块的广播
 */
class DeviceCenterReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        LogUtils2.logDebugLong("DeviceCenterReceiver", "onReceive, action:$action")
        if (action == null) {
            LogUtils2.logErrorWithTag("DeviceCenterReceiver", "Action is null.")
            return
        }
        when (action) {
            "oplus.intent.action.carlink.DEVICE_CENTER_CONTROL" -> {
                // The extra is passed on even when null. Only a null parsed command stops
                // execution, unlike the provider, which checks the string first.
                val commandStr = intent?.getStringExtra("extra")
                val command = ShortcutMenuBuilder.buildControlCommand(commandStr)
                if (command == null) {
                    LogUtils2.logErrorWithTag("DeviceCenterReceiver", "Command is null, will not execute.")
                    return
                }
                CarStateManager.getInstance()
                    .executeControl(command, CommandSource.SOURCE_DEVICE_CENTER)
            }
            "oplus.intent.carlink.ACTION_RECONNECT_CAR" -> {
                val defaultCar = CarStateManager.getInstance().getDefaultCarInfo()
                if (defaultCar == null) {
                    LogUtils2.logErrorWithTag("DeviceCenterReceiver", "Car information is null when reconnect car.")
                    return
                }
                CarStateManager.getInstance().activeCar(defaultCar.carId)
            }

            "oplus.intent.carlink.ACTION_REFRESH_CAR_STATE" -> {
                // A missing extra becomes "". That value, or any non-numeric id, makes toInt()
                // throw inside the coroutine, where the catch logs it. For example, "12" becomes
                // 12.
                val carId: String = intent?.getStringExtra("extra") ?: ""
                DeviceCenterManager.instance.run {
                    // A new scope is made per broadcast, so onReceive returns before this work
                    // finishes.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            if (AccountManager.getInstance().isLogin()) {
                                // Fusion data is looked up by the numeric id, while stored device
                                // info is looked up by the string id.
                                CarFusionDataManager.instance
                                    .getCarFusionData(carId.toInt())
                                    ?.let {
                                        // this@run is the DeviceCenterManager instance. Plain this
                                        // inside launch would be the CoroutineScope.
                                        DeviceCenterManager.suspendUpdateDevice(this@run, it)
                                    } ?: also {
                                    // mDeviceInfoManager resolves through the run receiver.
                                    mDeviceInfoManager.queryDeviceById(carId)?.let {
                                        mDeviceInfoManager.removeDeviceInfo(it)
                                    }
                                }
                            } else {
                                DeviceCenterManager.handleLogout(this@run)
                            }
                        } catch (throwable: Throwable) {
                            // Catching Throwable covers id parse failures and errors from the
                            // account, fusion and device calls, so none escape the coroutine.
                            LogUtils2.logDebugWithThrowable(
                                "DeviceCenterManager",
                                "updateDevice error",
                                throwable
                            )
                        }
                    }
                }
            }

            else -> {
            }
        }
    }
}
