/*
 * Turns system Bluetooth adapter state broadcasts into callbacks on registered listeners. One
 * BroadcastReceiver, held in receiver, is registered with the application context when the first
 * listener arrives. It is unregistered once the listener list becomes empty, so registerListener
 * and unregisterListener calls need to be paired. Only the off, turning-on and on states are
 * forwarded to listeners. One shared manager is created lazily and reached through
 * BluetoothMonitorAccessor.
 */
package com.oplus.carlink.data.notice

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.CarStatusUtils
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.LazyThreadSafetyMode

class BluetoothMonitorManager {

    /**
     * Duplicates are allowed, so a listener added twice is called twice per state change and must
     * be removed twice.
     */
    private val listeners = ArrayList<BluetoothStateListener>()
    private var receiver: BluetoothMonitorReceiver? = null

    fun registerListener(listener: BluetoothStateListener) {
        LogUtils2.logInfo(TAG, "registerBluetoothStateReceiver")
        listeners.add(listener)
        // The receiver is registered once and shared by all listeners
        if (receiver == null) {
            val newReceiver = BluetoothMonitorReceiver()
            receiver = newReceiver
            IntentFilter().also { filter ->
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                CarStatusUtils.applicationContext.registerReceiver(newReceiver, filter, Context.RECEIVER_EXPORTED)
            }
        }
    }

    fun unregisterListener(listener: BluetoothStateListener) {
        LogUtils2.logInfo(TAG, "unregisterBluetoothStateReceiver")
        // remove drops only the first matching entry. Removing a listener that was never added
        // still tears down the receiver if the list is already empty.
        listeners.remove(listener)
        val current = receiver
        if (current != null && listeners.size == 0) {
            CarStatusUtils.applicationContext.unregisterReceiver(current)
            receiver = null
        }
    }

    private inner class BluetoothMonitorReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) =
            intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0).let {
                LogUtils2.logInfo(TAG, "onReceive：action${intent?.action}, code:$it")
                when(intent?.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // The turning-off state and any other value fall into else and notify
                        // nobody.
                        when (it) {
                            BluetoothAdapter.STATE_OFF -> listeners.forEach { listener -> listener.bluetoothTurnOff() }
                            BluetoothAdapter.STATE_TURNING_ON -> listeners.forEach { listener -> listener.bluetoothTurningOn() }
                            BluetoothAdapter.STATE_ON -> listeners.forEach { listener -> listener.bluetoothTurnOn() }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
    }

    interface BluetoothStateListener {
        fun bluetoothTurnOff()
        fun bluetoothTurningOn()
        fun bluetoothTurnOn()
    }

    object BluetoothMonitorAccessor {
        fun getInstance() = instance.value
    }

    private companion object {
        private val TAG = "BluetoothMonitorManager"
        /**
         * SYNCHRONIZED ensures that concurrent first calls to getInstance create only one manager.
         */
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BluetoothMonitorManager()

        }
    }
}
