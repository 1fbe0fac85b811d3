/*
 * Shows one group of car-control mode items as a grid inside a list row. The constructor sets up
 * touch press feedback and sends grid actions to the supplied listener, tagged with a row index.
 * It also installs the grid adapter and layout once, but only for a positive column count. bind
 * stores the group and position, then pushes the group's modes to the grid along with the banner
 * adapter's enabled flag, which it reads under that adapter's lock.
 */
package com.heytap.opluscarlink.carcontrol.viewholder

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.GridLayoutManager
import banner.CarControlButtonBannerAdapter
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlWidgetAdapter
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarGridControlWidget
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.SingleSpanSizeLookup
import com.oplus.iotui.model.ModeItem
import app.feedback.PressFeedbackHelper
import holder.BaseViewHolder
import banner.CarControlGroup
import touch.BaseTouchListener

class CarControlButtonViewHolder(flag: Boolean, columnCount: Int,
                                 private val listener: (ModeItem, Boolean, Int) -> Unit,
                                 itemView: View,private val bannerAdapter: CarControlButtonBannerAdapter) : BaseViewHolder<CarControlGroup>(itemView) {
    internal val gridWidget: CarGridControlWidget = itemView.requireViewById(R.id.car_control)
    private val touchHelper = PressFeedbackHelper(gridWidget)
    /**
     * Stays -1 until bind runs; it is reported only when group or its index is null.
     */
    private var position = -1
    var group: CarControlGroup? = null

    init {
        gridWidget.setOnTouchListener(object : BaseTouchListener() {
            init {
                // Initial touch tracking state of the listener
                isClick = true
                downPoint = PointF()
                touchSlop = ViewConfiguration.getTouchSlop()
            }

            // The base listener sees each event first; pressed state turns on at DOWN and off at
            // UP or CANCEL, so an interrupted gesture also clears it.
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                super.onTouch(view, event)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchHelper.updatePressState(true)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchHelper.updatePressState(false)
                    }
                }
                return true
            }
        })
        // The widget's third flag is ignored; the index is group.index, or else position, so a
        // group with a null index bound at position 3 reports 3.
        gridWidget.setOnActionListener { modeItem: ModeItem, checked: Boolean, _: Boolean ->
            listener(
                modeItem,
                checked,
                group?.index ?: position
            )
        }
        // The null-adapter check keeps setup from repeating on a widget that already has one, and
        // with columnCount 0 no adapter is installed.
        if (columnCount > 0 && gridWidget.adapter == null) {
            val context = gridWidget.context
            gridWidget.gridAdapter = CarControlWidgetAdapter(
                context,
                gridWidget.actionListener,
                columnCount
            )
            // The grid has a fixed 4 spans, set apart from the columnCount passed to the adapter;
            // SingleSpanSizeLookup sets each item's span.
            val manager: GridLayoutManager = object : GridLayoutManager(gridWidget.context, 4) {}
            manager.spanSizeLookup = SingleSpanSizeLookup()
            gridWidget.layoutManager = manager
            gridWidget.setItemViewCacheSize(20)
            gridWidget.adapter = gridWidget.gridAdapter
            // Without an item animator, mode updates redraw in place with no change animations.
            gridWidget.itemAnimator = null
        }

    }

    public override fun bind(position: Int, group: CarControlGroup) {
        this.group = group
        this.position = position;
        if (group.modes.isNotEmpty()) {
            // With empty modes the grid keeps whatever it showed before; toMutableList hands the
            // widget a new list rather than group.modes itself.
            gridWidget.updateModes(group.modes.toMutableList(), synchronized(bannerAdapter.lock){bannerAdapter.enabled})
        }

    }
}
