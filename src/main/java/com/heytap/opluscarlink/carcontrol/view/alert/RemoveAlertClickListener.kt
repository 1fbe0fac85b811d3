/*
 * A click asks the page to dismiss this alert and passes the page's secondButton as the view.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import android.view.View
import com.oplus.carlink.domain.entity.calnomex.CalnoMex

class RemoveAlertClickListener(
    private val page: CalnoMexDetailPage,
    private val alert: CalnoMex
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        page.disAlert(page.binding.secondButton, alert)
    }
}
