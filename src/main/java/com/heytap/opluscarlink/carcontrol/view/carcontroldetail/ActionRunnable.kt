/*
 * Runs one of four deferred jobs, chosen by taskType, on an untyped target and argument that are
 * cast to the types that job expects. Type 0 fills and shows the presenter's top tips view for an
 * alert status. Type 1 hands a Bundle to a connector callback's result callback, and type 2 passes
 * the argument to a card callback. Any other value flushes a connector's pending callbacks against
 * a framework. The caller must pair taskType with a matching target and argument, since a mismatch
 * throws ClassCastException when run() executes.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.os.Bundle
import android.os.RemoteException
import android.view.View
import carcontrol.clicks.CarControlClickHandler
import carcontrol.clicks.SnackBarClickListener
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView
import com.heytap.opluscarlink.R
import com.oplus.carlink.controlsdk.ControlSdkConnector.ConnectorCallback
import com.oplus.carlink.controlsdk.inner.ControlSdkLog
import com.oplus.carlink.domain.entity.calnomex.Urgency
import com.oplus.carlink.domain.entity.export.CalnoMexStatus
import com.oplus.pantanal.seedling.util.SeedlingCardUtils
import compat.ContextCompatUtils
import drawable.DrawableUtils
import keyframework.KeyFrameworkConsumer
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework
import org.solrafen.android.ccc.digitalkey.ServiceConnector

internal class ActionRunnable(
    private val taskType: Int,
    private val target: Any,
    private val argument: Any
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                val presenter = target as DetailCarControlPresenter
                val status = argument as CalnoMexStatus
                // The tips type and the visibility flag are set before the view is filled in, so
                // both are already in place when updateTopTips runs at the end.
                presenter.topTipsType = 1
                presenter.viewModel.uiState.topTipsVisible.set(true)
                // Only an alert whose calnoMexType equals the SEVERE urgency value gets the red
                // icon; every other type, including unknown ones, gets the yellow one.
                val iconRes = if (status.calnoMexType == Urgency.SEVERE.value) R.drawable.ic_warning_red
                else R.drawable.ic_warning_yellow
                val view: COUIDefaultTopTipsView = presenter.getTopTipsView()
                view.setStartIcon(DrawableUtils.getDrawable(presenter.context, iconRes))
                view.setVisibility(View.VISIBLE)
                // With several alerts the text is a plural count: a size of 3 selects the plural
                // form for 3 and formats 3 into it. With one or zero alerts the view shows the
                // single alert's title and content, joined by a colon.
                if (status.calnoMexSize > 1) {
                    view.setTipsText(
                        view.resources.getQuantityString(
                            R.plurals.more_alert_top_tips_v2, status.calnoMexSize,
                            status.calnoMexSize
                        )
                    )
                } else {
                    view.setTipsText(status.calnoMexTitle + ":" + status.calnoMexContent)
                }
                view.setCloseDrawable(ContextCompatUtils.DrawableLoader.getDrawable(presenter.context, R.drawable.toptips_next))
                view.setOnClickListener(CarControlClickHandler(4, presenter))
                view.setCloseBtnListener(SnackBarClickListener(1, presenter))
                presenter.updateTopTips()
            }
            1 -> {
                val callback = target as ConnectorCallback
                val bundle = argument as Bundle
                // A RemoteException thrown by the result callback is only logged, so run() still
                // returns normally.
                try {
                    callback.resultCallback.onResult(bundle)
                } catch (e: RemoteException) {
                    ControlSdkLog.log("ServiceConnector", "RemoteException $e")
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                SeedlingCardUtils.invokeCallback(target as (Any?) -> Unit, argument)
            }
            else -> {
                val connector = target as ServiceConnector
                val framework = argument as IDigitalKeyFramework
                val pending = connector.pendingCallbacks
                pending.forEach(KeyFrameworkConsumer(4, framework))
                // The list is cleared only after forEach has finished. Each pending callback is
                // therefore handed the framework once, and the list is not changed while it is
                // being iterated.
                pending.clear()
            }
        }
    }
}
