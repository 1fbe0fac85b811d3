package com.heytap.opluscarlink.carcontrol.view.check

import android.view.View

class ItemClickListener(
    private val adapter: CheckItemAdapter,
    private val holder: CheckItemAdapter.ItemViewHolder
) : View.OnClickListener {

    override fun onClick(view: View?) {
        adapter.run {
            // The position is read at click time. Like onItemClick, this only acts on items in
            // state 3.
            items[holder.position].run {
                // Only items waiting for a user action (state 3) are forwarded
                if (state == 3) {
                    listener.onItemClick(holder.position)
                }
            }
        }
    }

}
