/*
 * A RecyclerView that holds a move callback and an optional ItemTouchHelper for callers to set and
 * use; it adds no behavior of its own.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class CarSkillRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    var onItemMoved: ((Int, Int) -> Unit)? = null
    var itemTouchHelper: ItemTouchHelper? = null
}
