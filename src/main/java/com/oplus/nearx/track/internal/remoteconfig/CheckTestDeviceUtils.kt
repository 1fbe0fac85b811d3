/*
 * Checks whether this device appears in a test-device list given as JSON, comparing its client id,
 * duid, ouid and custom client id against each entry. A match also restarts the app's remote
 * config manager and the global config manager in test mode, so a true result always comes with
 * that reload.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.logger

/**
 * 检查当前设备是否为测试设备
 */
object CheckTestDeviceUtils {
    private var TAG = "CheckTestDeviceUtils"

    /**
     * Each default is read at call time, and each one asks TrackApi for this appId's instance.
     */
    fun checkDevice(
        appId: Long,
        jsonData: String,
        clientId: StdId? = GlobalConfigHelper.apkBuildInfo.stdIdSync,
        customClientId: String? = TrackApi.getInstance(appId).customClientId,
        imei: String? = TrackApi.getInstance(appId).clientId
    ): Boolean {
        logger.d(TAG, "appId[$appId] jsonData = $jsonData")

        // Blank input returns false before any parsing, so nothing is reloaded.
        if (jsonData.isBlank()) return false

        logger.d(TAG, "appId[$appId] customClientId=[$customClientId]")

        // A missing StdId becomes empty strings, which never match, because every branch below
        // requires a non-empty list value.
        val duid = clientId?.duid ?: ""
        val ouid = clientId?.ouid ?: ""

        val deviceInfoList = DeviceInfo.jsonArrayToList(jsonData)

        logger.d(TAG, "deviceInfoList:$deviceInfoList")

        var isTestDevice = false
        loop@ for (item in deviceInfoList) {
            // Fields are tried in the order imei, duid, ouid, customClientId, and the first hit
            // ends the loop; e.g. an entry with an empty imei and duid "abc" matches a device
            // whose duid is "abc".
            when {
                item.imei.isNotEmpty() && item.imei == imei -> {
                    logger.d(TAG, "appId[$appId] imei match = true")
                    isTestDevice = true
                    break@loop
                }
                item.duid.isNotEmpty() && item.duid == duid -> {
                    logger.d(TAG, "appId[$appId] duid match = true")
                    isTestDevice = true
                    break@loop
                }
                item.ouid.isNotEmpty() && item.ouid == ouid -> {
                    logger.d(TAG, "appId[$appId] ouid match = true")
                    isTestDevice = true
                    break@loop
                }
                item.customClientId.isNotEmpty() && item.customClientId == customClientId -> {
                    logger.d(TAG, "appId[$appId] customClientId match = true")
                    isTestDevice = true
                    break@loop
                }
            }
        }

        logger.d(TAG, "appId[$appId] isTestDevice $isTestDevice")

        //如果当前设备是测试设备，需要重新请求一次配置
        if (isTestDevice) {
            val manager = TrackApi.getInstance(appId).getRemoteConfigManager()
            // Release comes first, so that manager.init(true) rebuilds from scratch after the
            // global config has been re-initialised in test mode.
            manager.release()
            RemoteGlobalConfigManager.init(true)
            manager.init(true)
        }

        return isTestDevice
    }

}
