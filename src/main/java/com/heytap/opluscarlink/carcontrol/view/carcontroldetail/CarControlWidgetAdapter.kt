/*
 * Feeds a list of mode items to a RecyclerView, one CarSkillButton per item, laid out by a
 * FlexboxLayoutManager. submitItems diffs the new list against the current one, swaps it in and
 * dispatches the changes. Binding then copies each item's name, icon, color and its loading,
 * enabled and selected state onto its button. It also wires a click handler that reports back
 * through itemClickListener. The items list and the binding work are guarded by lock. allEnabled
 * is copied into each button when that button is bound, so a change reaches views only at their
 * next bind.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.iotui.model.ModeItem
import kotlin.math.roundToInt

class CarControlWidgetAdapter(
    val context: Context,
    var itemClickListener: ((ModeItem, Boolean, Boolean) -> Unit)?,
    private val columnWidth: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by submitItems; it starts empty.
     */
    internal var items: List<ModeItem> = ArrayList()
    internal val lock = Object()

    fun submitItems(newList: List<ModeItem>) {
        // 使用DiffUtil计算差异并只更新必要的部分
        synchronized(lock) {
            // The diff is computed against the list still held, and the field is swapped before
            // dispatch. As a result, the adapter calls that RecyclerView makes while applying the
            // updates read the new list.
            val diffResult = DiffUtil.calculateDiff(ModeItemDiffCallback(items, newList))
            this.items = newList
            diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(this))
        }
    }

    override fun getItemCount(): Int = synchronized(lock) {
        items.size
    }

    /**
     * The id is the position itself, so an item that moves gets a different id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind. A partial update from the diff carries the new
        // item as its payload but is rebound the same way, reading the item from the current list
        // rather than from the payload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = items[position]
            val view = holder.itemView
            bindItem(item, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        synchronized(lock) {
            val view = synchronized(lock) {
                CarSkillButton(context).apply {
                    id = View.generateViewId()
                }
            }

            val params = FlexboxLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            params.setMargins(0, 0, 0, 0)
            view.layoutParams = params

            return ItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        synchronized(lock) {
            val item = items[position]
            val view = holder.itemView

            bindItem(item, view)
        }
    }

    private fun bindItem(
        item: ModeItem,
        view: View
    ) {
        synchronized(lock) {
            (view as CarSkillButton).apply {
                val layoutParams = modeText.layoutParams

                // The text width is a quarter of the column width, so 800 px gives 200 px. When no
                // positive width was given, it falls back to the dimension resource, rounded to
                // whole pixels.
                val maxWidth = if (columnWidth > 0) {
                    columnWidth / 4
                } else {
                    this@CarControlWidgetAdapter.context.resources.getDimension(R.dimen.card_control_text_max_width).roundToInt()
                }
                layoutParams.width = maxWidth
                modeText.layoutParams = layoutParams

                nameTv.setMarqueeRepeatLimit(3)
                nameTv.setEllipsize(TextUtils.TruncateAt.MARQUEE)
                setSelect(true)
                item.name?.apply {
                    setName(this)
                }
                // apply returns its receiver, so the plain icon is set only when iconUri is null.
                // When both are null, the button's icon is left as it was.
                item.iconUri?.apply {
                    loadIcon(this, item.icon)
                } ?: item.icon?.apply {
                    setIcon(this)
                }
                item.color?.apply {
                    setSelectedColor(this)
                }
                setJumpIcon(item.stateData)
                val selected = item.selected
                val enabled = item.enabled
                val loading = item.isLoading
                allEnabled = this@CarControlWidgetAdapter.allEnabled
                setLoadingState(loading)
                setEnableState(enabled)
                // Checked state and its visuals change only when the item's selection differs from
                // the button's. While loading, the icon is swapped for the progress bar, with a
                // plain background and no tint.
                if (selected != checked) {
                    checked = selected
                    if (loading) {
                        val btn = iconView
                        btn.setBackgroundResource(R.drawable.mode_button_bg)
                        btn.setImageDrawable(null)
                        progressBar.setVisibility(View.VISIBLE)
                        btn.setBackgroundTintList(null)
                    } else {
                        progressBar.setVisibility(View.GONE)
                        updateVisualState(checked, loading)
                    }
                }
                // A new handler is created on each bind, tying the button to the item bound now,
                // so a recycled view reports the current item.
                setListener(ButtonClickHandler(item, this@CarControlWidgetAdapter))
                setClickable(true)


            }
        }
    }

    class ButtonClickHandler(
        private val item: ModeItem,
        private val adapter: CarControlWidgetAdapter  //传入适配器引用
    ) : CarSkillButton.Listener {
        /**
         * Both a toggle and a long press report the item, the new checked value and the item's
         * loading flag at the time of the event. Nothing happens while itemClickListener is null.
         */
        override fun onToggle(checked: Boolean) {
            LogUtils2.logDebugLong("CarControlWidgetAdapter", "onButtonClick name:${item.name} ,selected:$checked")
            adapter.itemClickListener?.invoke(item, checked, item.isLoading)

        }
        override fun onLongPress(newSelected: Boolean) {
            LogUtils2.logDebugLong("CarControlWidgetAdapter", "onClickAfter name:${item.name} ,selected:$newSelected")
            adapter.itemClickListener?.invoke(item, newSelected, item.isLoading)
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    var allEnabled = true

}
