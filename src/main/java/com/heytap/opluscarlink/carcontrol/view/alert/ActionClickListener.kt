/*
 * Routes a click to one of three actions chosen by actionType, and casts the untyped target to the
 * type that action needs, so a target of the wrong type throws ClassCastException on click. Type 0
 * reloads a detail page's car image, and type 1 runs the desktop-card prompt and card
 * subscription. Any other value passes a control button's selected state to its listener.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import android.view.View
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.utils.CardRequestUtils
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.DetailCarControlPresenter
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.view.CarControlButton

class ActionClickListener(private val actionType: Int, private val target: Any) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> {
                var page = target as CalnoMexDetailPage;
                // The image is reloaded only when the company entry, its car info and a non-empty
                // carImage all exist; otherwise the click does nothing.
                if (page.companyCalnoMex?.carInfo?.carImage?.isNotEmpty() == true) {
                    page.loadCarImage(
                        page.binding.iconView, page.companyCalnoMex!!.carInfo!!.carImage
                    )
                }
            }

            1 -> {
                val presenter = target as DetailCarControlPresenter
                val context = CarStatusUtils.applicationContext
                CarControlDetailViewModel.onDesktopCardPromptGoToAdd()
                CardRequestUtils.newOpenPanelAndSubscribeCardNotSuspend(context)
            }

            else -> {
                val ctlButton = target as CarControlButton
                // While loading is set the click is only logged, so the listener is not invoked
                // again until the running command clears the flag.
                if (ctlButton.loading) {
                    LogUtils2.logErrorWithTag(
                        "MiniCarControlButton", "Command is Executing "
                    )
                } else {
                    ctlButton.mListener?.invoke(ctlButton.selected)
                }
            }
        }
    }
}
