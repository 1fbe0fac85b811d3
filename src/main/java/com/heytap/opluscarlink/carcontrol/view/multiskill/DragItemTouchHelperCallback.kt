/*
 * Lets the user drag skill cards in a RecyclerView to reorder them. During a drag, ItemTouchHelper
 * calls onMove for each swap, and onMove reorders the adapter's skillBeans list and tells the
 * adapter. Once a move succeeds, onMoved passes the same positions to the optional moveListener.
 * onSelectedChanged raises the dragged card's elevation and clearView lowers it again when the
 * gesture ends.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.util.Log
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.heytap.opluscarlink.R

class DragItemTouchHelperCallback(
    private val adapter: CarSkillAdapter,
    private val moveListener: ((fromPos: Int, toPos: Int) -> Unit)?
) : ItemTouchHelper.Callback() {
    /**
     * Runs once the drag or swipe ends and drops the card back to zero elevation, undoing the
     * raise applied in onSelectedChanged.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is CarSkillAdapter.SkillViewHolder) {
            (viewHolder.itemView as CarSkillView).setCardViewElevation(0f)
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // When a drag ends, ItemTouchHelper passes a null holder here, which fails this type
        // check, so clearView does the reset instead.
        if (viewHolder is CarSkillAdapter.SkillViewHolder) {
            val skillView = viewHolder.itemView as CarSkillView
            skillView.setCardViewElevation(skillView.resources.getInteger(R.integer.drag_card_elevation).toFloat())
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Drag in all four directions, swiping disabled
        return 983055
    }


    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Positions are read before the list changes, so they refer to the order as it was before
        // this swap.
        val fromPosition: Int = viewHolder.absoluteAdapterPosition
        val toPosition: Int = target.absoluteAdapterPosition
        Log.d("DragItemTouchHelperCallBack", "fromPosition -> $fromPosition toPosition -> $toPosition mCardAdapter -> $adapter")

        val skillList: MutableList<CarSkillBean> = adapter.skillBeans
        if (skillList.isEmpty()) return false
        val fromSkill: CarSkillBean? = skillList[fromPosition]
        if (fromSkill == null) return false
        // Removing before inserting keeps the indices valid: for [A,B,C,D] moving 1 to 3, removal
        // gives [A,C,D] and add(3) appends, giving [A,C,D,B].
        skillList.removeAt(fromPosition)
        skillList.add(toPosition, fromSkill)
        adapter.notifyItemMoved(fromPosition, toPosition)
        // Returning true makes ItemTouchHelper call onMoved next, which forwards the positions to
        // moveListener.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        Log.d("DragItemTouchHelperCallBack", "onSwiped")
    }


    override fun onMoved(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int
    ) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        if (adapter.skillBeans.isEmpty()) return
        // This runs after onMove has already reordered skillBeans, so the listener sees the new
        // order.
        moveListener?.invoke(fromPos, toPos)
    }
}
