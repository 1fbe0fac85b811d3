package com.heytap.opluscarlink.carcontrol.view.alert

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.heytap.opluscarlink.carcontrol.view.multiskill.CarSkillBean
import com.heytap.opluscarlink.carcontrol.view.multiskill.CarSkillView
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.utils.LogUtils2

class DispatchClickListener2(
    private val layout: ConstraintLayout,
    private val target: Any?,
    private val actionType: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Type 0 needs a CalnoMexDetailPage layout and a non-null CalnoMex target, or the cast
        // throws. Any other type needs a CarSkillView, and target may be null.
        when (actionType) {
            0 -> {
                var page = layout as CalnoMexDetailPage
                CalnoMexDetailPage.onOneAlertButtonClick(page, target as CalnoMex)
            }
            else -> {
                val view = layout as CarSkillView
                val carLinkSkill = target as CarSkillBean?
                LogUtils2.logInfo("CarSkillView", "edit icon view click")
                carLinkSkill?.let { view.onIconClick?.invoke(it) }
            }
        }
    }
}
