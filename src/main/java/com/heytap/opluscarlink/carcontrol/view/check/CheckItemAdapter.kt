package com.heytap.opluscarlink.carcontrol.view.check

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.getCornerTypeByPosition
import androidx.core.util.setListItemPosition
import androidx.recyclerview.widget.RecyclerView
import checkitem.CheckItem
import com.garberex.appcompat.button.COUIButton
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.MultiActionClickListener
import com.oplus.carlink.domain.utils.LogUtils2

class CheckItemAdapter(
    private val context: WelvoFenCheckActivity,
    val items: ArrayList<CheckItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be assigned before the first confirm click, or the lateinit access throws.
     */
    lateinit var listener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bluetooth_key_check_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount() = items.size

    /**
     * There is only one row type.
     */
    override fun getItemViewType(position: Int) = DEFAULT_VALUE

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        holder.titleView.text = context.getString(items[position].title)
        val summary = items[position].summary
        holder.summaryView.text = context.getString(summary)
        holder.confirmButton.text = context.getString(items[position].buttonTitle)

        val lastPosition = items.size - 1
        // The last row hides its divider but keeps the space, since INVISIBLE still takes up
        // layout.
        if (position == lastPosition) {
            holder.dividerLine.visibility = View.INVISIBLE
        } else {
            holder.dividerLine.visibility = View.VISIBLE
        }

        // States other than 1, 2 and 3 change nothing here, so a recycled holder keeps whatever
        // the previous row left.
        when (items[position].state) {
            // Waiting for a user action
            3 -> {
                // Fade in the confirm button and summary
                if (holder.confirmButton.visibility == View.GONE) {
                    LogUtils2.logDebugLong("CheckItemAdapter", "itemAnimatorSet.start()")
                    holder.confirmButton.visibility = View.VISIBLE
                    holder.confirmButton.alpha = 0f
                    holder.checkIcon.visibility = View.GONE
                    holder.summaryView.visibility = View.VISIBLE
                    holder.summaryView.alpha = 0f
                    (holder.fadeAnimatorSet.childAnimations[2] as ValueAnimator).setIntValues(0,
                        holder.summaryView.run {
                            measure(
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            )
                            measuredHeight
                        })
                    holder.rotateAnimatorSet.cancel()
                    holder.fadeAnimatorSet.start()
                }
            }

            // In progress
            1 -> {
                holder.confirmButton.visibility = View.GONE
                holder.checkIcon.visibility = View.VISIBLE
                holder.summaryView.visibility = View.GONE

                // If the item is marked as in progress, show the loading icon and start the rotate animation
                holder.checkIcon.setImageResource(R.drawable.ic_check_item_loading)
                // Restarted on every bind while the item stays in state 1.
                holder.rotateAnimatorSet.start()
                holder.fadeAnimatorSet.cancel()
            }

            // Success
            2 -> {
                holder.confirmButton.visibility = View.GONE
                holder.checkIcon.visibility = View.VISIBLE
                holder.summaryView.visibility = View.GONE

                // If the item is marked as success, show the check icon and cancel the rotate animation
                holder.rotateAnimatorSet.cancel()
                // Cancel leaves the icon at its last angle, so it is reset upright.
                holder.checkIcon.rotation = 0f
                holder.checkIcon.setImageResource(R.drawable.ic_check_success)
            }
        }

        holder.itemView.run {
            setListItemPosition(getCornerTypeByPosition(items.size, position), this)
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)!!
        val summaryView: TextView = view.findViewById(R.id.summary)!!
        val confirmButton: COUIButton = view.findViewById(R.id.btnConfirm)!!
        val checkIcon: ImageView = view.findViewById(R.id.ivCheck)!!
        val dividerLine: View = view.findViewById(R.id.divider_line)!!

        // Add rotate animation to check icon
        val rotateAnimatorSet = AnimatorSet().apply {
            duration = 1000
            interpolator = LinearInterpolator()
            playTogether(ObjectAnimator.ofFloat(checkIcon, "rotation", 0f, 360f).apply {
                repeatCount = ValueAnimator.INFINITE
            })
        }

        // Add fade animation to confirm button and summary
        val fadeAnimatorSet = AnimatorSet().apply {
            duration = 300
            interpolator = com.garberex.appcompat.animation.COUIEaseInterpolator()
            playTogether(
                ObjectAnimator.ofFloat(confirmButton, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(summaryView, "alpha", 0f, 1f),
                ValueAnimator.ofInt(0, summaryView.run {
                    // Measure the full height of the summary without constraints
                    measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    measuredHeight
                }).apply {
                    addUpdateListener {
                        summaryView.layoutParams.height = it.animatedValue as Int
                        summaryView.requestLayout()
                    }
                }
            )
        }

        init {
            // Set click listener for the item view
            itemView.setOnClickListener(MultiActionClickListener(2, this@CheckItemAdapter, this))
            // The confirm button goes through ItemClickListener's state-3 check.
            confirmButton.setOnClickListener(ItemClickListener(adapter = this@CheckItemAdapter,
                holder = this))
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }

}
