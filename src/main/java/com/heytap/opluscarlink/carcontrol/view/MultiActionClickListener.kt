/*
 * Dispatches a view click on kind, casting target and extra to the pair each branch expects. Kind
 * 0 reports and handles an abnormal-status action. Kind 1 builds a deep link and asks the car
 * control center to start control in the car maker's app. Any other kind forwards a check-item
 * click to the adapter's listener. Passing the wrong types for a kind throws ClassCastException.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.view.View
import com.heytap.msp.sdk.core.CarControlTask2
import com.heytap.opluscarlink.CarLinkCarControlCenter
import com.heytap.opluscarlink.carcontrol.view.check.CheckItemAdapter
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.oplus.carlink.domain.entity.common.JumpActionType
import com.oplus.carlink.domain.entity.common.JumpErrorCode
import com.oplus.carlink.domain.utils.LogUtils2
import app.status.StatusActionItem

/**
 * kind 区分点击来源：0 异常状态操作；1 跳转车企 APP 控制；其他 检查项点击。
 */
class MultiActionClickListener(val kind: Int, val target: Any, val extra: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val action = target as StatusActionItem
                val wrapper = extra as AbnormalStatusViewWrapper
                val statusActionCode = action.status
                LogUtils2.logDebugLong("AbnormalStatusViewWrapper", "showAbnormalView clicked code=" + statusActionCode)
                // The error report is sent only when the wrapper has a view model, but the click
                // is handled either way.
                if (wrapper.carControlViewModel != null) {
                    CarControlDetailViewModel.reportCarErrorDcs(statusActionCode, true)
                }
                wrapper.handleAbnormalStatusClickEvent(statusActionCode, action)
            }
            1 -> {
                val act = target as JumpErrorCodeActivity
                val info = extra as JumpErrorCode
                val carId = act.carId
                val targetUrl = info.redirectData.deepLink
                val jumpUrl = if (info.actionType == JumpActionType.REDIRECT.type) {
                    if (!targetUrl.contains("?")) "$targetUrl?id=$carId" else "$targetUrl&id=$carId"
                } else {
                    targetUrl
                }
                LogUtils2.logInfo("JumpErrorCodeActivity", "startControlInCarAPP:" + jumpUrl)
                // The same callback object, which carries the built URL, is passed both to
                // safeCall and into the task.
                val startControlCallback = StartControlCallback(jumpUrl, act)
                CarLinkCarControlCenter.instance.safeCall(
                    startControlCallback, CarControlTask2(
                        1, carId, startControlCallback
                    )
                )
            }
            else -> {
                val adapter = target as CheckItemAdapter
                val holder = extra as CheckItemAdapter.ItemViewHolder
                val position = holder.getPosition()
                // Only items in state 3 forward the click to the listener; items in any other
                // state ignore it.
                if (adapter.items[position].state == 3) {
                    adapter.listener.onItemClick(holder.getPosition())
                }
            }
        }
    }
}
