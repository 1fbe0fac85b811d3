/*
 * Tells DiffUtil how to compare two lists of control groups by their modes.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import androidx.recyclerview.widget.DiffUtil
import banner.CarControlGroup

class ModeGroupDiffCallback(
    private val oldDatas: List<CarControlGroup>,
    private val newGroups: ArrayList<CarControlGroup>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldDatas.size

    override fun getNewListSize(): Int = newGroups.size

    /**
     * DiffUtil only asks this for pairs that passed areItemsTheSame, so both mode lists have the
     * same size here. The groups match when every mode equals the mode at the same index.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        oldDatas[oldItemPosition].modes.forEachIndexed { index, item ->
            if (newGroups[newItemPosition].modes[index] != item) {
                return false
            }
        }
        return true
    }

    /**
     * Two groups count as the same item whenever their mode counts match, whatever the modes
     * themselves are.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldDatas[oldItemPosition].modes.size == newGroups[newItemPosition].modes.size
    }

    /**
     * A changed group's payload is the whole new group.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return newGroups[newItemPosition]
    }
}
