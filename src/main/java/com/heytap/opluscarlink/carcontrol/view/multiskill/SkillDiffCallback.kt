/*
 * Lets DiffUtil compare two skill lists by bean equality. Both checks use the same == on the
 * beans. So any pair DiffUtil matches as the same item is also reported as having the same
 * contents, and it never gets a change update.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import androidx.recyclerview.widget.DiffUtil

class SkillDiffCallback(
    private val oldDatas: List<CarSkillBean>,
    private val newDatas: List<CarSkillBean>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldId = oldDatas[oldItemPosition]
        val newId = newDatas[newItemPosition]
        return oldId == newId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldName = oldDatas[oldItemPosition]
        val newName = newDatas[newItemPosition]
        return oldName == newName
    }

    override fun getNewListSize() = newDatas.size

    override fun getOldListSize() = oldDatas.size
}
