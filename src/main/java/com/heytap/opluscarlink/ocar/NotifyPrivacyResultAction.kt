/*
 * Runs the post-privacy-consent setup in sequence: account SDK init with the context, then car
 * state manager init, then a refresh of every device.
 */
package com.heytap.opluscarlink.ocar

import android.content.Context
import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceCenterManager
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.data.account.AccountManager

/**
 * 收到隐私授权结果后，初始化相关sdk
 */
suspend fun notifyPrivacyResultAction(context: Context) {
    // If any step throws, the later steps do not run.
    AccountManager.instance.initSdk(context)
    CarStateManager.instance.initManager()
    DeviceCenterManager.updateAllDevice()
}
