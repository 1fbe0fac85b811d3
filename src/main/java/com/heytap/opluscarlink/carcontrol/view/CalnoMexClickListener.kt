package com.heytap.opluscarlink.carcontrol.view

import android.view.View
import com.heytap.opluscarlink.carcontrol.view.alert.CalnoMexDetailCard
import com.oplus.carlink.domain.entity.calnomex.CalnoMex

class CalnoMexClickListener(
    private val actionType: Int,
    private val target: Any,
    private val item: Any
) : View.OnClickListener {


    override fun onClick(view: View) {
        // 0 expects a CompanyInfoAdapter with a CompanyViewHolder item. Any other value expects a
        // CalnoMexDetailCard with a CalnoMex. A mismatched pair throws on click.
        when (actionType) {
            0 -> {
                (target as CompanyInfoAdapter).run {
                    val holder = item as CompanyInfoAdapter.CompanyViewHolder
                    val listener = listener
                    holder.position
                    listener?.onMoreSettingClick()
                }
            }

            else -> {
                CalnoMexDetailCard.launchDetailPage(target as CalnoMexDetailCard, item as CalnoMex)
            }
        }
    }
}
