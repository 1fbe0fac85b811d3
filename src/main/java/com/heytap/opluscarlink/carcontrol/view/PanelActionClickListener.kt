/*
 * Dispatches a view click on kind, casting owner to what each branch expects. Kind 0 passes 2 and
 * a ShowReconnectViewAction to AbnormalStatusViewWrapper's Bluetooth open handler. Kind 1
 * dismisses RecommendActivity's bottom sheet, and kind 2 finishes WelvoFenCheckActivity. Any other
 * kind shows a status dialog from CarControlDetailFragment.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.view.View
import com.heytap.opluscarlink.carcontrol.view.check.WelvoFenCheckActivity
import com.oplus.carlink.miniapp.view.CarControlDetailFragment
import com.oplus.carlink.miniapp.viewmodel.ControlDialogHelper

/**
 * kind 区分点击来源：0 重连；1 关闭推荐面板；2 关闭蓝牙钥匙检查页；其他 显示车辆状态弹窗。
 */
class PanelActionClickListener(val kind: Int, val owner: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val wrapper = owner as AbnormalStatusViewWrapper
                wrapper.handleBluetoothOpenEvent(2, ShowReconnectViewAction(wrapper))
            }
            1 -> {
                val act = owner as RecommendActivity
                act.bottomSheetDialog?.dismiss(true)
            }
            2 -> {
                val act = owner as WelvoFenCheckActivity
                act.finish()
            }
            else -> {
                val fragment = owner as CarControlDetailFragment
                val ctx = fragment.context
                // Without a context nothing is shown; a missing view model or home model passes a
                // null title and subtitle to the dialog.
                if (ctx != null) {
                    val title = fragment.miniHomeViewModel?.homeModel?.title?.get()
                    val subTitle = fragment.miniHomeViewModel?.homeModel?.subtitle?.get()
                    ControlDialogHelper.getInstance(ctx).showStatusDialog(title, subTitle)
                }
            }
        }
    }
}
