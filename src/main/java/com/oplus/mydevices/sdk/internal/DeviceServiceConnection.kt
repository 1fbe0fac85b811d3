/*
 * Binds to the MyDevices service, keeps its remote interface and a connection state, and on
 * connect or disconnect binds or releases every callback in MyDevicesServiceHolder.callbacks.
 * onServiceConnected stores the interface, binds the callbacks, then queues InitialCallTask on a
 * single-thread executor. That task picks a handshake by the installed MyDevices version:
 * callRemote sends the configuration XML version, while older versions get a call carrying this
 * app's provider authority. Both hand the service a CallbackStub, and a result_code of 0 leads to
 * scheduleUnbind, which drops the binding after a delay.
 */
package com.oplus.mydevices.sdk.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import com.heytap.deviceinfo.DeviceAppCallbackInterface
import com.heytap.deviceinfo.MyDevicesInterface
import com.oplus.mydevices.sdk.DeviceInfoManager
import com.oplus.mydevices.sdk.MyDevicesServiceHolder
import com.oplus.mydevices.sdk.utils.LogUtils2
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.xmlpull.v1.XmlPullParserException

internal class DeviceServiceConnection() {

    /**
     * The first access happens in callRemote, and the lazy mContext inside captures the holder
     * context then. If it is null at that moment, it stays null for this instance.
     */
    private val mConfigManager by lazy {
        ConfigurationManager()
    }

    // 1: connected, 2: disconnected, 3: connecting, 4: unbound
    @Volatile
    internal var connectionState: Int = 2
    @Volatile
    internal var remoteInterface: MyDevicesInterface? = null
    private val timer = Timer()
    private var connectedLatch: CountDownLatch = CountDownLatch(1)
    private val serviceConnection = ServiceConnectionImpl(this)
    private val lock = Any()

    /**
     * Runs InitialCallTask off the thread that delivers onServiceConnected, one task at a time in
     * submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()

    internal class CallbackStub : DeviceAppCallbackInterface.Stub() {

        override fun call(id: Int, params: Bundle?): Bundle? {
            LogUtils2.logInfo("DeviceServiceConnection", "callback: $id")
            // Starts as an empty Bundle so the service gets a non-null reply when no callbacks are
            // registered. With several callbacks, each is called in order and only the last one's
            // result is returned.
            var result: Bundle? = Bundle()
            synchronized(MyDevicesServiceHolder.callbacks) {
                MyDevicesServiceHolder.callbacks.forEach {
                    result = it.call(id, params)
                }
            }
            return result
        }
    }

    private class ServiceConnectionImpl(private val impl: DeviceServiceConnection) : ServiceConnection {

        /**
         * Marks the state disconnected and releases every callback before clearing
         * remoteInterface.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils2.logDebug("DeviceServiceConnection", "onServiceDisconnected")
            impl.connectionState = 2
            synchronized(MyDevicesServiceHolder.callbacks) {
                MyDevicesServiceHolder.callbacks.forEach {
                    it.release()
                }
            }
            impl.remoteInterface = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val remoteService = MyDevicesInterface.Stub.asInterface(service);
            // remoteInterface is set before the latch opens and the state becomes 1, so code that
            // observes either already finds the interface.
            impl.remoteInterface = remoteService
            LogUtils2.logDebug("DeviceServiceConnection", "onServiceConnected service != null:${remoteService != null}")
            impl.connectedLatch.countDown()
            impl.connectionState = 1
            synchronized(MyDevicesServiceHolder.callbacks) {
                MyDevicesServiceHolder.callbacks.forEach {
                    it.bind(remoteService)
                }
            }
            try {
                // The handshake makes blocking binder calls, so it runs on the executor. A failed
                // submission is only logged, and the callbacks stay bound.
                impl.executor.execute(InitialCallTask(this))
            } catch (th: Exception) {
                LogUtils2.logException("DeviceServiceConnection", "initial remote call error", th)
            }
        }

        private class InitialCallTask(private val serviceConnectionImpl: ServiceConnectionImpl) : Runnable {

            override fun run() {
                // Long.MAX_VALUE is kept when the context is null or the package lookup fails,
                // which sends the flow down the callRemote path.
                var versionCode: Long = Long.MAX_VALUE
                try {
                    val context = MyDevicesServiceHolder.context
                    if (context == null) {
                        LogUtils2.logInfo("Utils", "current context null!")
                    } else {
                        try {
                            val packageInfo = context.packageManager.getPackageInfo("com.heytap.mydevices", 0)
                            versionCode = packageInfo.longVersionCode
                        } catch (th: Exception) {
                            LogUtils2.logException("Utils", "get app info error", th)
                        }
                    }
                    LogUtils2.logInfo("DeviceServiceConnection", "current MyDevices versionCode: $versionCode")
                    // Example: a versionCode of 108000 or higher uses callRemote, while 107999
                    // falls through to the older call with code 0.
                    if (versionCode >= 108000L) {
                        serviceConnectionImpl.callRemote()
                        return
                    }
                    val providerContext = MyDevicesServiceHolder.context
                    val bundle = Bundle()
                    bundle.putBinder("callback", CallbackStub())
                    // Takes the first content provider in this app's own package that handles the
                    // DEVICE_INFO action. With none, authority is null and is still put in the
                    // bundle.
                    val providerInfo = if (providerContext == null) {
                        LogUtils2.logInfo("Utils", "context is null!")
                        null
                    } else {
                        val intent = Intent("oplus.devicecards.action.DEVICE_INFO")
                        intent.setPackage(providerContext.packageName)
                        val providers = providerContext.packageManager
                            ?.queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
                        if (!providers.isNullOrEmpty()) providers.first().providerInfo else null
                    }
                    val authority = providerInfo?.authority
                    bundle.putString("authority", authority)
                    // A null remoteInterface, as after a disconnect, skips the call and leaves
                    // resultCode null, so no unbind is scheduled.
                    val remoteResult = serviceConnectionImpl.impl.remoteInterface?.call(0, bundle)
                    val resultCode = remoteResult?.getInt("result_code")
                    // Only a result_code of exactly 0 schedules the unbind. Unlike callRemote,
                    // this path does not call connect() on the callbacks.
                    if (resultCode != null && resultCode == 0) {
                        serviceConnectionImpl.impl.scheduleUnbind()
                    }
                } catch (th: Exception) {
                    LogUtils2.logError("DeviceServiceConnection", "callInitialCompat: remote exception")
                }
            }

        }

        @Throws(IOException::class, XmlPullParserException::class)
        fun callRemote() {
            val params = Bundle()
            var version: Long = 0
            val context = MyDevicesServiceHolder.context
            val providerInfo = if (context == null) {
                LogUtils2.logInfo("Utils", "context is null!")
                null
            } else {
                val intent = Intent("oplus.devicecards.action.DEVICE_INFO")
                intent.setPackage(context.packageName)
                val providers = context.packageManager
                    ?.queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
                if (!providers.isNullOrEmpty()) providers.first().providerInfo else null
            }
            // -1 means no provider or no metadata, which skips parsing and sends xml_version 0. A
            // provider whose metadata lacks the key yields 0 instead, and that 0 is passed to
            // getXml.
            val provider = providerInfo?.metaData?.getInt("oplus.devicecards.provider", 0) ?: -1
            if (impl.mConfigManager.mContext != null && provider != -1) {
                val resources = impl.mConfigManager.mContext?.resources
                val parser = resources?.getXml(provider)
                if (parser != null) {
                    try {
                    // In XmlPullParser, 3 is END_TAG and 2 is START_TAG. The scan stops at the
                    // first end tag or at the first configuration start tag, whichever comes
                    // first.
                    while (parser.next() != 3) {
                        if (parser.eventType == 2
                            && parser.name == "configuration") {
                            // A missing or non-numeric version attribute makes parseLong throw.
                            // The finally block still closes the parser, and the exception leaves
                            // callRemote before the remote call.
                            version = java.lang.Long.parseLong(parser.getAttributeValue(null, "version"))
                            LogUtils2.logDebug("ConfigurationManager", "version : $version")
                            break
                        }
                    }
                    } finally {
                        parser.close()
                    }
                } else {
                    LogUtils2.logInfo("ConfigurationManager", "parser is null")
                }
            }
            params.putLong("xml_version", version)
            params.putBinder("callback", CallbackStub())
            try {
                val remoteResult = impl.remoteInterface?.call(196609, params)
                val resultCode = remoteResult?.getInt("result_code")
                LogUtils2.logDebug("DeviceServiceConnection", "resultCode " + resultCode)
                // A result_code of 0 only schedules the unbind. The callbacks below are connected
                // whatever the code is, as long as the call did not throw.
                if (resultCode != null && resultCode == 0) {
                    impl.scheduleUnbind()
                }
                synchronized(MyDevicesServiceHolder.callbacks) {
                    MyDevicesServiceHolder.callbacks.forEach {
                        it.connect()
                    }
                }
            } catch (th: Throwable) {
                LogUtils2.logError("DeviceServiceConnection", "something error when remote call, " + if (th is Exception) th.message else "")
            }
        }
    }

    fun bindDeviceProxy() {
        connectionState = 3

        val intent = Intent("com.heytap.mydevices.ProviderMonitor")
        intent.setPackage("com.heytap.mydevices")

        try {
            MyDevicesServiceHolder.context?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (th: Exception) {
            LogUtils2.logDebug("DeviceServiceConnection", "bindDeviceProxy error:" + th.message)
        }
    }

    /**
     * Unbinds the service after 10 seconds if the device list is empty or the active count is not positive.
     */
    private fun scheduleUnbind() {
        if (DeviceInfoManager.devices.isEmpty()
            || MyDevicesServiceHolder.activeCount <= 0) {
            LogUtils2.logInfo("DeviceServiceConnection", "start unbind task.")
            // The task fires after 10 * 1000 ms and checks the condition again, so devices or a
            // positive activeCount that appear in that window keep the binding.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if ((DeviceInfoManager.devices.isEmpty()
                            || MyDevicesServiceHolder.activeCount <= 0)
                        && connectionState == 1) {
                        LogUtils2.logInfo("DeviceServiceConnection", "unbind service.")
                        connectionState = 4
                        try {
                            MyDevicesServiceHolder.context?.unbindService(serviceConnection)
                        } catch (th: Exception) {
                            LogUtils2.logError("DeviceServiceConnection", "unbind error")
                        }
                    }
                }
            }, 10 * 1000L)
        }
    }

}
