/*
 * Shows a list of CarSkillBean items as CarSkillView rows in a RecyclerView. onCreateViewHolder
 * builds each row in code. onBindViewHolder fills the row from skillBeans at its position, sends
 * taps to onItemClick and, when a long-click callback was given, sends long presses to it. Callers
 * replace or edit skillBeans and must notify the adapter themselves.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CarSkillAdapter(
    private val context: Context,
    val onItemClick: (CarSkillBean) -> Unit,
    private val onItemLongClick: ((CarSkillBean, RecyclerView.ViewHolder) -> Boolean)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var skillBeans: MutableList<CarSkillBean> = mutableListOf()

    override fun getItemCount() = skillBeans.size

    /**
     * There is only one view type, so every row is a SkillViewHolder.
     */
    override fun getItemViewType(position: Int): Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SkillViewHolder -> {
                // skillBeans must hold more than position items, or this lookup throws.
                val card = skillBeans[position]
                val view = holder.itemView as CarSkillView
                view.titleTv.marqueeRepeatLimit = 3
                view.titleTv.ellipsize = TextUtils.TruncateAt.MARQUEE
                view.setTvSelect(true)
                // Listeners are replaced on every bind, so a recycled row reports the bean it now
                // shows.
                view.setOnClickListener(SkillClickListener(this@CarSkillAdapter, card))
                onItemLongClick?.let { view.setOnLongClickListener(SkillLongClickListener(it, card, holder)) }
                view.bind(card)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = CarSkillView(context, null)
        return SkillViewHolder(view)
    }

    class SkillViewHolder(item: View) : RecyclerView.ViewHolder(item)
}
