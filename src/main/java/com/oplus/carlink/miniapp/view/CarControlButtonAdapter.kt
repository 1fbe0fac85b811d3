/*
 * Shows car-control buttons in a RecyclerView and plays a one-time animation on buttons whose data
 * changed. updateItems diffs the current list against the new one and dispatches the changes. It
 * then records in changedPositions the new positions that should animate, and only after that
 * replaces items. onBindViewHolder later reads items and changedPositions, renders each button's
 * state, and plays and then removes the animation for a recorded position. Taps flow back through
 * each button's listener to clickListener.
 */
package com.oplus.carlink.miniapp.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import bean.ButtonItem
import com.oplus.carlink.domain.utils.LogUtils2

class CarControlButtonAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the new selected state and the tapped item; the item's selected flag is already
     * updated when this is called.
     */
    var clickListener: ((Boolean, ButtonItem) -> Unit)? = null

    var items = emptyList<ButtonItem>()

    /**
     * New-list positions whose animation is still pending; updateItems fills it and
     * onBindViewHolder empties it one position at a time as it binds them.
     */
    val changedPositions = ArrayList<Int>()

    fun updateItems(newItems: List<ButtonItem>) {
        val diffCallback = CarControlButtonDiffCallback(items, newItems)
        val diffs = DiffUtil.calculateDiff(diffCallback)
        // Dispatching only posts notify calls; the rebinding they trigger runs on a later layout
        // pass, after items and changedPositions below have been updated.
        diffs.dispatchUpdatesTo(AdapterListUpdateCallback(this))

        val positions = diffCallback.changedPositions
        changedPositions.clear()
        // 记录需要播放动画的位置：未在加载、可用，且充电与可用状态均未变化
        positions.forEach { change->
            val oldPosition = diffs.convertNewPositionToOld(change)
            // A missing old position, such as an inserted item, counts as a state change, so
            // inserts never animate; the short-circuiting || also keeps NO_POSITION from being
            // used as an index here and on the next line.
            var stateChanged: Boolean = oldPosition == DiffUtil.DiffResult.NO_POSITION || items[oldPosition].charging != newItems[change].charging
            stateChanged = stateChanged || items[oldPosition].enabled != newItems[change].enabled
            // Animate only items that are not loading, are enabled, and kept both their charging
            // and enabled flags. The old list is read at the item's matching old position.
            if (!newItems[change].loading && newItems[change].enabled && !stateChanged) {
                changedPositions.add(change)
            }
        }
        items = newItems
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = items[position]
        val button = holder.itemView as CarControlButton
        button.setChargingState(bean.charging)
        button.setSelectedState(bean.selected)
        val instruction = bean.instruction
        button.setAnimation(instruction?.instruction)
        CarControlButton.loadSvgIcon(button, bean.icon)
        button.setConstructionName(instruction?.name)
        button.setLoadingState(bean.loading)
        if (button.isEnabled != bean.enabled) {
            button.isEnabled = bean.enabled
            // Alpha changes only when the enabled flag flips: 1.0 when enabled, 0.3 when disabled.
            button.binding.contentLayout.alpha = if (bean.enabled) 1.0f else 0.3f
            LogUtils2.logDebugLong("MiniCarControlButton", "showEnable, alpha\uff1a" + button.binding.contentLayout.alpha)
        }

        // A recorded position is removed after binding, so rebinding it before the next update
        // does not replay its animation.
        changedPositions.forEach {
            if (position == it) {
                LogUtils2.logDebugLong("MiniCarControlButton", "startAnimation")
                // A non-twinkling button plays one frame picked from showFrames; a twinkling one
                // plays the first of two icon frames and hands both to a FrameSequenceListener on
                // the twinkle view.
                if (!button.twinkling) {
                    LogUtils2.logDebugLong("MiniCarControlButton", "playBackgroundAnimation")
                    button.playFrame(button.pickFrame(CarControlButton.showFrames))
                } else {
                    LogUtils2.logDebugLong("MiniCarControlButton", "setTwinkleFrameData,playTwinkleFrameAnimation")
                    val frames = CarControlButton.iconFrames
                    val icons = ArrayList<CarControlButton.AnimationFrame>()
                    // Charging selects frames 2 and 3, otherwise frames 0 and 1 are used.
                    if (button.charging) {
                        icons.add(frames[2])
                        icons.add(frames[3])
                    } else {
                        icons.add(frames[0])
                        icons.add(frames[1])
                    }
                    button.playFrame(icons[0])
                    val twinkleView = button.binding.twinkleView
                    twinkleView.addAnimatorListener(FrameSequenceListener(button,icons ))
                }
                // 播放按钮自身的图标动画
                val currentFrame = button.currentFrame
                if (currentFrame != null) {
                    LogUtils2.logDebugLong("MiniCarControlButton", "playIconAnimation")
                    // A selected button plays the current frame's highlight range, an unselected
                    // one its normal range.
                    if (button.selected) {
                        button.binding.iconAnimationView.setMinAndMaxFrame(currentFrame.highLightMinFrame, currentFrame.highLightMaxFrame)
                    } else {
                        button.binding.iconAnimationView.setMinAndMaxFrame(currentFrame.minFrame, currentFrame.maxFrame)
                    }
                    button.binding.iconAnimationView.playAnimation()
                }
            }
        }
        changedPositions.remove(position)
        // The listener captures this bean, so a tap writes selected onto the list item itself
        // before notifying clickListener.
        button.mListener = {
            bean.selected = it
            clickListener?.invoke(it, bean)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // onBindViewHolder casts itemView to CarControlButton, so every holder must wrap one.
        return ButtonViewHolder(CarControlButton(parent.context))
    }

    class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
