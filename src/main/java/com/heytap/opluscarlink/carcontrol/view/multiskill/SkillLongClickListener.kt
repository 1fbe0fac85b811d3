/*
 * Forwards a long press on a skill row to the given callback with its bean and view holder. It
 * returns the callback's result, which tells Android whether the event was consumed.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SkillLongClickListener(
    private val listener: (CarSkillBean, RecyclerView.ViewHolder) -> Boolean,
    private val skillBean: CarSkillBean,
    private val viewHolder: RecyclerView.ViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return listener.invoke(skillBean, viewHolder)
    }

}
