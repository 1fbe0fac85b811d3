/*
 * Handles the reset button of CarSkillEditActivity. It asks the view model to sort the activity's
 * current skills back to the original order, then calls the activity's updateSkillSort. Clicks on
 * other ids are ignored.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.view.View
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2

class ResetClickListener(private val activity: CarSkillEditActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_reset -> {
                activity.carSkillViewModel.resetSortList(activity.allSkillAdapter.skillBeans)
                LogUtils2.logDebugLong("CarSkillEditActivity", "resetSort()")
                activity.updateSkillSort()
            }
        }
    }
}
