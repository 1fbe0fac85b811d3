// Stand-in for the vendor network library's com.oplus.networklib.NetworkMonitor (no registry serves it):
// network state from ConnectivityManager, and a monitor that tells its listeners when the type changes.
package com.oplus.networklib

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.util.concurrent.CopyOnWriteArrayList

object NetworkMonitor {

    enum class NetworkType { NO_NETWORK, WIFI, MOBILE, OTHER }

    interface NetStateListener {
        fun onStateChange(state: NetworkType)
    }

    /** The registered listeners; callers lock on this list while they add or remove. */
    @JvmField
    val netStateListeners: MutableList<NetStateListener> = CopyOnWriteArrayList()

    /** The same list under the name the service side uses. */
    @JvmField
    val listeners: MutableList<NetStateListener> = netStateListeners

    private var callback: ConnectivityManager.NetworkCallback? = null
    private var lastType: NetworkType? = null

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = getNetworkType(context) != NetworkType.NO_NETWORK

    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun getNetworkType(context: Context): NetworkType {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return NetworkType.NO_NETWORK
        @Suppress("DEPRECATION")
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) return NetworkType.NO_NETWORK
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        return when {
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> NetworkType.WIFI
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> NetworkType.MOBILE
            @Suppress("DEPRECATION")
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            @Suppress("DEPRECATION")
            info.type == ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
            else -> NetworkType.OTHER
        }
    }

    @JvmStatic
    @Synchronized
    fun startMonitor(context: Context) {
        if (callback != null) return
        val appContext = context.applicationContext
        val cm = appContext.getSystemService(ConnectivityManager::class.java) ?: return
        lastType = getNetworkType(appContext)
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = dispatch(appContext)
            override fun onLost(network: Network) = dispatch(appContext)
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = dispatch(appContext)
        }
        cm.registerDefaultNetworkCallback(cb)
        callback = cb
    }

    @JvmStatic
    @Synchronized
    fun stopMonitor(context: Context) {
        val cb = callback ?: return
        callback = null
        lastType = null
        context.applicationContext.getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(cb)
    }

    private fun dispatch(context: Context) {
        val type = getNetworkType(context)
        synchronized(this) {
            if (type == lastType) return
            lastType = type
        }
        netStateListeners.forEach { it.onStateChange(type) }
    }
}
