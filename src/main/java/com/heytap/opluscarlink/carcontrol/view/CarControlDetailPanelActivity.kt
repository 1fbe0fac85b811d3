/*
 * Hosts a car-control detail panel as a bottom sheet on a transparent activity. onCreate first
 * checks the user-statement flag. If the statement is not accepted, it opens the statement screen
 * with an agree operation and closes itself. Otherwise it reuses a sheet already restored under
 * the tag, or builds a new one around a CarControlDetailPanelFragment, then shows it at full
 * height and not draggable. The activity removes its task when paused without finishing and
 * dismisses the sheet on destroy.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.net.Uri
import android.os.Bundle
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.utils.LogUtils2
import app.cache.JsonCacheManager

class CarControlDetailPanelActivity : BaseTransparentActivity() {

    private var panelDialog: COUIBottomSheetDialogFragment? = null

    private var panelFragment: CarControlDetailPanelFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the bottom-dialog enter and exit animations apply to
        // this activity's transition.
        overridePendingTransition(R.anim.coui_bottom_dialog_enter, R.anim.coui_bottom_dialog_exit)
        super.onCreate(savedInstanceState)
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
            LogUtils2.w(TAG, "Not agree user statement")
            // This parameter is turned into JSON and sent as the param query value next to
            // operation=agree.
            val itemParam = ChannelStatementParam("userStatement", true, "handleRequest")
            val url = Uri.parse("card://app.example/statement")
            val builder = url.buildUpon()
                .appendQueryParameter(
                    "operation",
                    "agree"
                ).appendQueryParameter("param", JsonCacheManager.toJson(itemParam))
            ComponentUtils.startActivityByUri(this, builder.build())
            finish()
            finish()
            return
        }
        panelDialog?.dismiss(true)
        panelDialog = null
        // After recreation the fragment manager has already restored the sheet under BOTTOM_SHEET,
        // and reusing it avoids a second sheet; on that path panelFragment stays null, so onResume
        // forwards nothing.
        supportFragmentManager.findFragmentByTag(BOTTOM_SHEET)?.let {
            panelDialog = it as COUIBottomSheetDialogFragment
        } ?: run {
            panelDialog = COUIBottomSheetDialogFragment()
            panelFragment = CarControlDetailPanelFragment()
            panelDialog?.setMainPanelFragment(panelFragment)
        }
        panelDialog?.show(supportFragmentManager, BOTTOM_SHEET)
        panelDialog?.setIsShowInMaxHeight(true)
        panelDialog?.setDraggable(false)
    }

    override fun onDestroy() {
        hideLoadingDialog(true)
        panelDialog?.dismiss(true)
        panelDialog = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Leaving without finishing, for example when another app comes to the front, ends the
        // whole task, so this panel is not resumed later.
        if (!isFinishing) {
            finishAndRemoveTask()
        }
    }

    override fun onResume() {
        super.onResume()
        panelFragment?.onResume()
    }

    private companion object {
        private const val TAG = "CarControlDetailPanelActivity"
        private const val BOTTOM_SHEET = "bottom_sheet"
    }
}
