/*
 * Starts car binding and suspends until a bound car is reported, then returns that car as an
 * ExportCarInfo. After availability and login checks it reads the company id, a timeout in seconds
 * and a download flag from the bundle, and saves any non-empty jump deeplink to shared
 * preferences. Without a company id it opens AddCarActivity; with one it sends the
 * START_CAR_BINDING action. A StartCarBindingListener on carStateManager ends the wait, and on
 * timeout or cancellation the origin is reset to 0 and that listener is removed.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.heytap.opluscarlink.carcontrol.view.AddCarActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.convert.CarInfoConvert
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.export.ExportCarInfo
import com.oplus.carlink.domain.exception.TaskException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.utils.CarActivityUtils

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * 车辆绑定
 */
class StartCarBindingTask(
    context: Context
) : AbstractHandleMethodTask<ExportCarInfo>(context) {
    private val carInfoConvert: CarInfoConvert = CarInfoConvert()

    companion object {
        const val initialStep = 0
    }

    override fun getTaskName(): String {
        return "start_car_binding"
    }

    override suspend fun execute(
        context: Context,
        data: Bundle
    ): ExportCarInfo {
        checkAvailability()
        checkIsLogin()
        val companyId = getCompanyId2(data, true)
        // Seconds times the Long 1000L gives milliseconds as a Long, so the default 60 becomes
        // 60000 ms.
        val timeout = data.getInt("car_binding_timeout", 60) * 1000L
        // 是否需要下载carlink app
        val needDownLoadCarLinkApp = data.getBoolean("is_download_app", true)

        // 存储外部传递的跳转链接
        val deepLinkStr = data.getString("jump_deeplink")
        deepLinkStr?.let { deepLink ->
            if (deepLink.isNotEmpty()) {
                LogUtils2.logDebugLong("StatusUtils", "set deeplink: $deepLink")
                SpUtils.putString(context, "sp_control", "sdk_jump_deeplink", deepLink)
            }
        }

        // The timeout covers both the launch and the wait for the result; when it expires,
        // withTimeout throws TimeoutCancellationException out of execute.
        return withTimeout(timeout){
            if (companyId.isNullOrEmpty()) {
                // 如果没有传递companyId，则进入绑定流程
                val intent = Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    component = ComponentName(context, AddCarActivity::class.java)
                    putExtra("from_origin", 4)
                }
                ComponentUtils.startActivitySafely(context, intent)
            } else {
                try {
                    CarActivityUtils.setFromOrigin(4, context)
                    val intent = Intent("com.oplus.carlink.action.START_CAR_BINDING")
                    intent.putExtra("companyId", companyId)
                    intent.putExtra("is_download_app", needDownLoadCarLinkApp)
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                    if (context !is Activity) {
                        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    ComponentUtils.startActivitySafely(context, intent)
                } catch (e: Throwable) {
                    throw TaskException(20006, "绑定过程中异常")
                }
            }
            // 接收绑定结果
            val carInfo = suspendCancellableCoroutine<CarInfo?> { continuation ->
                val observer = StartCarBindingListener(companyId, this@StartCarBindingTask, continuation)
                continuation.invokeOnCancellation {
                    // Undoes the origin 4 recorded before launching and detaches the listener from
                    // carStateManager.
                    CarActivityUtils.setFromOrigin(0, context)
                    carStateManager.removeObserver(observer)
                }
                carStateManager.addObserver(observer)
            }
            // A null CarInfo from the wait becomes TaskException 20006; otherwise it is converted
            // to an ExportCarInfo.
            carInfo?.let {
                carInfoConvert.convertCarInfo(it)
            } ?: throw TaskException(20006, "绑定后未获取到车辆信息")
        }
    }
}
