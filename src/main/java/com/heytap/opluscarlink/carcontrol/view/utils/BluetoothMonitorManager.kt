/*
 * Keeps one process-wide receiver for Bluetooth adapter state broadcasts and forwards off,
 * turning-on and on events to one BluetoothStateListener. It is reached through the lazily built,
 * synchronized singleton instance. The receiver is registered on the application context on the
 * first register call, and the listener is stored at that time.
 */
package com.heytap.opluscarlink.carcontrol.view.utils

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.CarStatusUtils
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.LazyThreadSafetyMode

class BluetoothMonitorManager {
    internal var receiver: BluetoothMonitorReceiver? = null
    internal var listener: BluetoothStateListener? = null

    companion object {
        val instance: BluetoothMonitorManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BluetoothMonitorManager()
        }
    }

    fun register(listener: BluetoothStateListener) {
        LogUtils2.logInfo("BluetoothMonitorManager", "registerBluetoothStateReceiver")
        // Once a receiver exists, later calls do nothing, so the first listener stays in place and
        // any later listener is never stored.
        if (receiver == null) {
            this.listener = listener
            receiver = BluetoothMonitorReceiver()
            val bluetoothStateFilter = IntentFilter()
            bluetoothStateFilter.apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            }
            CarStatusUtils.applicationContext.registerReceiver(receiver, bluetoothStateFilter,
                Context.RECEIVER_EXPORTED)
        }
    }
    /**
     * This is an inner class, so it reads the outer listener field each time a broadcast arrives.
     */
    inner class BluetoothMonitorReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The default of 0 matches none of the handled states, so a missing extra ends
                    // up in the empty else branch, as STATE_TURNING_OFF does.
                    when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        BluetoothAdapter.STATE_OFF -> {
                            listener?.bluetoothTurnOff()
                        }
                        BluetoothAdapter.STATE_ON -> {
                            listener?.bluetoothTurnOn()
                        }
                        BluetoothAdapter.STATE_TURNING_ON -> {
                            listener?.bluetoothTurningOn()
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }
    interface BluetoothStateListener {
        fun bluetoothTurnOff()
        fun bluetoothTurningOn()
        fun bluetoothTurnOn()
    }
}
