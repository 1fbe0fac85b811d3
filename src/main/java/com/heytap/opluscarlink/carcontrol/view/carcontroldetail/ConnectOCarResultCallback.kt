/*
 * Acts on the result code of an OCar connect request. A code of -1 reloads the car fusion data. A
 * code of -100 also reloads it, unless no car control data is held; in that case it opens the OCar
 * protocol list screen and finishes the current activity. Any other code is only logged.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.Intent
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.launch

internal class ConnectOCarResultCallback (private val presenter: DetailCarControlPresenter) : (ConnectOCarResult) -> Unit {
    override fun invoke(ret: ConnectOCarResult) {
        LogUtils2.logDebugLong("DetailCarControlPresenter", "clicked connect:" + ret)
        // Codes other than -1 and -100 fall through with no action.
        when(ret.code) {
            -1 -> {
                presenter.scope.launch {
                    // The reload is launched in the presenter's coroutine scope, not run inline.
                    presenter.dataBinding.loadCarFusionData(null)
                }
            }
            -100 -> {
                val carFusionData = presenter.dataBinding.carFusionData
                // The safe call sends both a null carFusionData and a null carControlData into
                // this branch.
                if (carFusionData?.carControlData == null) {
                    LogUtils2.logDebugLong("DetailCarControlPresenter", "goToOCarProtocolListActivity")
                    val intent = Intent()
                    intent.action = "oplus.intent.action.PROTOCOL_LIST_ACTIVITY"
                    // The activity is started in a new task, and only in the package set below.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setPackage("com.oplus.ocar")
                    ComponentUtils.startActivitySafely(presenter.context, intent)
                    LogUtils2.logDebugLong("DetailCarControlPresenter", "finish()")
                    (presenter.context as BaseActivity).finish()
                    LogUtils2.logDebugLong("DetailCarControlPresenter", "finish() END")
                    a6.l_2.h(R.string.ocar_data_cleared_to_reconnect_v2)
                } else {
                    presenter.scope.launch {
                        presenter.dataBinding.loadCarFusionData(null)
                    }
                }
            }
        }
    }
}
