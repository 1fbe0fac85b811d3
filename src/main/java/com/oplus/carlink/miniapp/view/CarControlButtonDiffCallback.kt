/*
 * Lets DiffUtil compare two button lists. Items match when their instruction names are equal, and
 * matched items have the same contents when icon, selected, loading, enabled and charging all
 * agree. Each content mismatch is logged, and its new-list position is appended to
 * changedPositions, which accumulates across every comparison made with this instance.
 */
package com.oplus.carlink.miniapp.view

import androidx.recyclerview.widget.DiffUtil
import com.oplus.carlink.domain.utils.LogUtils2
import bean.ButtonItem

class CarControlButtonDiffCallback(oldDatas: List<ButtonItem>, newDatas: List<ButtonItem>) : DiffUtil.Callback() {

    private val tag = "CarControlButtonDiffCallBack"
    private val oldDatas = oldDatas
    private val newDatas = newDatas
    val changedPositions = ArrayList<Int>()

    override fun getOldListSize() = oldDatas.size

    override fun getNewListSize() = newDatas.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldDatas[oldItemPosition]
        val newItem = newDatas[newItemPosition]
        // Two items with null instructions or null names count as the same item.
        return oldItem.instruction?.name == newItem.instruction?.name
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldDatas[oldItemPosition]
        val newItem = newDatas[newItemPosition]
        val same = oldItem.icon == newItem.icon
                && oldItem.selected == newItem.selected
                && oldItem.loading == newItem.loading
                && oldItem.enabled == newItem.enabled
                && oldItem.charging == newItem.charging
        if (!same) {
            val tempstr =
                "setChangePosition," + "newItemPosition: " + newItemPosition + "}"
            LogUtils2.logDebugLong(tag, tempstr)
            changedPositions.add(newItemPosition)
        }
        return same
    }


}
