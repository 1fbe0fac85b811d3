/*
 * RecyclerView that shows a grid of mode items through a CarControlWidgetAdapter. Reads and
 * updates of the adapter's items and enabled flag are guarded by lock, and the item list itself by
 * the adapter's own lock.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.oplus.iotui.model.ModeItem

class CarGridControlWidget(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    internal val lock = Any()

    internal var gridAdapter: CarControlWidgetAdapter? = null
    internal var actionListener: ((ModeItem, Boolean, Boolean) -> Unit)? = null

    fun updateModes(newList: List<ModeItem>, enabled: Boolean) {
        synchronized(lock) {
            gridAdapter?.let {
                it.allEnabled = enabled
                it.submitItems(newList)
            }
        }
    }

    val modeList: List<ModeItem>
        get() = synchronized(lock) {
            // Returns an empty list when no adapter is attached or its items are null.
            gridAdapter?.let { synchronized(it.lock) { it.items } ?: listOf() } ?: listOf()
        }

    fun setEnable(enabled: Boolean) {
        synchronized(lock) {
            gridAdapter?.let {
                // Items are resubmitted only when the flag actually changes, so the adapter
                // redraws them in the new state.
                if (it.allEnabled != enabled) {
                    it.allEnabled = enabled
                    it.submitItems(synchronized(it.lock) { it.items })
                }
            }
        }
    }

    fun setOnActionListener(listener: (ModeItem, Boolean, Boolean) -> Unit) {
        // The listener is stored even when no adapter is attached yet.
        actionListener = listener
        gridAdapter?.let {
            it.itemClickListener = listener
        }
    }
}
