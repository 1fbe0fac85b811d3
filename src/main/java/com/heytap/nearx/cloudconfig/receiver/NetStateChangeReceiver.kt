/*
 * Debounces connectivity broadcasts before starting a config update. Each CONNECTIVITY_CHANGE
 * broadcast passes the current network type to the config state listener. When the type differs
 * from the last one seen, the receiver stores it and reschedules a single check 10 seconds later.
 * The delayed check reads the type again and acts only if it still matches. It then uses the
 * directory config's network-change setting to decide whether to call checkUpdate(true).
 * currNetworkType is shared between onReceive and the runnable.
 */
package com.heytap.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.NETWORK_UNKNOWN
import com.heytap.nearx.cloudconfig.datasource.DirConfig
import com.heytap.nearx.cloudconfig.device.DeviceInfo

class NetStateChangeReceiver(private val cloudConfigCtrl: CloudConfigCtrl, private val dirConfig: DirConfig) : BroadcastReceiver() {

    /**
     * Starts as NETWORK_UNKNOWN, so the first broadcast reporting any other type schedules a
     * check.
     */
    private var currNetworkType: String = NETWORK_UNKNOWN

    // one handler, so that removeCallbacks drops the check posted earlier
    private val handler by lazy { Handler() }

    private val checkRunnable = Runnable {
        val netStateWork = DeviceInfo.getNetworkType(cloudConfigCtrl.context!!)
        // If the type changed again without a broadcast resetting the timer, the check does
        // nothing.
        if (currNetworkType == netStateWork) {
            cloudConfigCtrl.logger.d("NetStateChangeReceiver", "延时过后判断当前网络状态")
            checkNetWorkChangeState(netStateWork)
        }
    }

    /**
     * 检测配置项的网络更新类型，决定是否更新
     */
    private fun checkNetWorkChangeState(netState: String) {
        // Setting 0 updates on any type except UNKNOWN; setting 1 updates only on WIFI. For
        // example, setting 1 with MOBILE does nothing, and any other setting only logs.
        when (dirConfig.getNetWorkChangeState()) {
            // any network
            0 -> {
                if (netState != "UNKNOWN") {
                    cloudConfigCtrl.logger.d("NetStateChangeReceiver", "配置项设置全网络状态下载.....切换[$netState]...开始更新")
                    // The update is skipped while isGatewayUpdate() reports true.
                    if (!cloudConfigCtrl.isGatewayUpdate()) {
                        cloudConfigCtrl.checkUpdate(true)
                    }
                }
            }
            // wifi only
            1 -> {
                if (netState == "WIFI") {
                    cloudConfigCtrl.logger.d("NetStateChangeReceiver", "配置项设置仅WIFI状态下载.....切换[$netState]...开始更新")
                    if (!cloudConfigCtrl.isGatewayUpdate()) {
                        cloudConfigCtrl.checkUpdate(true)
                    }
                }
            }
            else -> {
                cloudConfigCtrl.logger.d("NetStateChangeReceiver", "当前网络更新类型：${dirConfig.getNetWorkChangeState()}")
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {

        if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
            cloudConfigCtrl.logger.d("NetStateChangeReceiver", "监听到网络变化")

            val netStateWork = DeviceInfo.getNetworkType(context!!)

            // The listener hears every broadcast, including repeats of the same type, before
            // debouncing.
            cloudConfigCtrl.configStateListener().onNetStateChanged(netStateWork)

            //网络状态变化，并稳定经过10秒，视为真正的网络切换
            if (currNetworkType != netStateWork) {
                currNetworkType = netStateWork
                // Switching WIFI→MOBILE→WIFI within 10 s leaves only one pending check, for the
                // last type.
                handler.removeCallbacks(checkRunnable)
                handler.postDelayed(checkRunnable, 10_000L)
            }

        }
    }


}
