/*
 * Forwards a click on a skill row to the adapter's onItemClick with the row's bean.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.view.View

class SkillClickListener(private val adapter: CarSkillAdapter, private val skillBean: CarSkillBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.onItemClick.invoke(skillBean)
    }

}
