/*
 * Compares the old and new mode item lists for CarControlWidgetAdapter.submitItems.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import androidx.recyclerview.widget.DiffUtil
import com.heytap.opluscarlink.carcontrol.viewmodel.data.ControlModeItem
import com.oplus.iotui.model.ModeItem

class ModeItemDiffCallback(
    private val oldDatas: List<ModeItem>,
    private val newDatas: List<ModeItem>
) : DiffUtil.Callback() {

    private val forceChanged = true

    override fun getOldListSize(): Int = oldDatas.size

    override fun getNewListSize(): Int = newDatas.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // forceChanged is true, so every pair that DiffUtil matches is reported as changed. Each
        // such pair is rebound with the new item as payload, even when the two items are equal.
        return if (forceChanged) {
            false
        } else {
            oldDatas[oldItemPosition] == newDatas[newItemPosition]
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldDatas[oldItemPosition]
        val new = newDatas[newItemPosition]
        // Items match by ControlModeItem id. An item of any other type yields a null id, so two
        // items that are not ControlModeItem always match each other.
        return (old as? ControlModeItem)?.id == (new as? ControlModeItem)?.id
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return newDatas[newItemPosition]
    }
}
