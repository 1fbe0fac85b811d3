package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.content.Intent
import adapter.ChoiceAdapter
import kotlin.jvm.internal.Ref

/** Type 4 list dialog: the tapped item goes back with result code 6, as the choice dialogs do. */
class ListItemClickListener(
    private val kind: Int,
    private val items: ArrayList<String>,
    private val activity: CommonDialogActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val data = Intent()
        data.putExtra("key_selected_index", which)
        data.putExtra("key_selected_item", items[which])
        activity.setResult(6, data)
        activity.finish()
    }
}

/** Type 6 multi-choice dialog: a tap flips the row in the shared checked array. */
class CheckedItemsChangeListener(
    private val checkedItems: BooleanArray,
    private val adapter: ChoiceAdapter
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        adapter.toggle(which)
    }
}

/**
 * Type 6 confirm: the checked rows go back with result code 6; the flag tells the dismiss listener
 * that the dialog closed with a choice.
 */
class CheckedItemsConfirmListener(
    private val isChoiceItem: Ref.BooleanRef,
    private val activity: CommonDialogActivity,
    private val checkedItems: BooleanArray,
    private val items: ArrayList<String>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        isChoiceItem.element = true
        val indices = ArrayList(checkedItems.indices.filter { checkedItems[it] })
        val data = Intent()
        data.putIntegerArrayListExtra("key_selected_indices", indices)
        data.putStringArrayListExtra("key_selected_items", ArrayList(indices.map { items[it] }))
        activity.setResult(6, data)
        activity.finish()
    }
}
