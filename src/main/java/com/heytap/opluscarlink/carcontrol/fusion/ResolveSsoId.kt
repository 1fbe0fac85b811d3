/*
 * Decides which ssoId is current and compares it with a copy cached in shared preferences. A
 * change triggers a data clear through OCarManager. The result is returned whether or not the
 * clear succeeded.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils

/**
 * 解析当前用户标识（ssoId）
 * 1. 根据用户协议状态和登录状态返回 ssoId
 *    - 用户未同意协议：返回空字符串
 *    - 用户已同意协议但未登录：返回上一次登录的 ssoId
 *    - 用户已登录：返回当前 ssoId
 * 2. 若 ssoId 发生变化，更新缓存并通知数据清理
 * 3. 调用 OCarManager.notifyDataClear() 清理过期数据
 * @return 当前用户标识 ssoId
 */
private suspend fun resolveSsoId(): String {
    val ssoId = if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
        ""
    } else {
        AccountManager.getInstance().run {
            if (!isLogin()) getPreviousSsoid() else getSsoid()
        }
    }
    // The stored default is empty, so before anything is cached, an empty ssoId from an unaccepted
    // statement counts as unchanged and triggers no clear.
    val cacheSsoId = SpUtils.getString(
        CarFusionDataManager.context, "OCarManager.sp", "cacheSsoId", ""
    )!!
    if (ssoId != cacheSsoId) {
        // ssoId 不一致时更新本地缓存
        SpUtils.putString(
            CarFusionDataManager.context,
            "OCarManager.sp",
            "cacheSsoId",
            ssoId
        )
        // The cache is written before the clear. If notifyDataClear throws, the error is only
        // logged, and the next call sees matching ids and does not retry.
        runCatching {
            OCarManager.notifyDataClear()
        }.onFailure { throwable: Throwable ->
            LogUtils2.logErrorWithThrowable(
                "CarFusionDataManager",
                "notifyDataClear error",
                throwable
            )
        }
    }
    return ssoId
}
