package com.heytap.opluscarlink.carcontrol.view.alert

import android.view.View
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.DetailCarControlPresenter
import com.oplus.carlink.domain.entity.calnomex.CalnoMex

// Shared click handler: kind 0 deletes the alert shown on a detail card,
// any other kind handles a click for the car control detail presenter.
class DispatchClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    /**
     * target must match kind: a CalnoMexDetailCard for 0, a DetailCarControlPresenter otherwise. A
     * mismatch throws ClassCastException on click.
     */
    override fun onClick(view: View?) {
        when (this.kind) {
            0 -> {
                val receiver = this.target as CalnoMexDetailCard
                val loadingView = receiver.binding.alertDelete
                // Throws if the tag is null or not a CalnoMex. Nothing happens when no detail page
                // is attached.
                val alert = receiver.binding.alertDelete.tag as CalnoMex
                receiver.detailPage?.disAlert(loadingView, alert)
            }
            else -> {
                val receiver = this.target as DetailCarControlPresenter
                val viewModel = receiver.carDetailViewModel
                // The add-card prompt is ignored: its tips row is hidden (unverified: its only
                // creator, the add-card tips of the shrunk j_2, is another presenter version).
                viewModel.statusInfoHolder.alertTipsVisible.set(false)
            }
        }
    }
}
