/*
 * Shows link status in a layout inflated at construction that holds a linking cell, a single
 * linked cell and a horizontal RecyclerView of link entries. showLinked stores the entries, hides
 * both cells, shows the list and refills the adapter. onMeasure then splits the measured width
 * among the entries and hands that width to the adapter. The adapter is created only in
 * onFinishInflate, which the framework calls when this view is itself inflated from XML; until
 * then, adapter updates are skipped.
 */
package com.oplus.iotui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oplus.iotui.adapter.LinkInfoAdapter

import com.heytap.opluscarlink.R

import com.oplus.iotui.adapter.ItemSpacingDecoration

import linkinfo.LinkInfo

/**
 * A link action widget.
 */

class IoTLinkWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val tag = "IoTLinkWidget"
    private var adapter: LinkInfoAdapter? = null
    /**
     * Starts empty, so onMeasure does no sizing work until showLinked supplies at least one entry.
     */
    private var linkInfos: List<LinkInfo> = ArrayList()
    /**
     * Together with lastItemCount, this remembers the inputs of the last sizing pass, so padding
     * and cell width are recomputed only when the width or the entry count changes.
     */
    private var lastMeasuredWidth: Int = 0
    private var lastItemCount: Int = 0
    private var isLandScreen: Boolean = false

    /**
     * Used both as the gap between items and as the list's side padding, except for two entries in
     * portrait.
     */
    private val dividerWidth = resources.getDimensionPixelOffset(R.dimen.battery_divider_width)
    /**
     * Side padding used only when exactly two entries are shown outside landscape.
     */
    private val paddingWidth = resources.getDimensionPixelOffset(R.dimen.link_two_item_padding_width)

    init {
        View.inflate(context, R.layout.link_action, this)
    }

    // for link success
    fun showLinked(linkInfos: ArrayList<LinkInfo>) {
        // Only the size of this list is read later, by onMeasure when sizing cells.
        this.linkInfos = linkInfos
        /* link in process is hidden */
        val linkingCell = findViewById<IoTLinkingCell>(R.id.mContainerLinking)!!
        linkingCell.visibility = View.GONE

        Log.d(tag, "showLinked linkInfos size = ${linkInfos.size}")

        /* single info container is hidden */
        val linkedCell = findViewById<IoTLinkedCell>(R.id.mContainerLinked)!!
        linkedCell.visibility = View.GONE

        /* multi info  is visible */
        val linkedListview = findViewById<RecyclerView>(R.id.mListMultiInfo)!!
        linkedListview.visibility = View.VISIBLE

        // Null until onFinishInflate has run; the list view is still shown, but it is left
        // unfilled.
        adapter?.let { adapter ->
            adapter.items.clear()
            adapter.items.addAll(this@IoTLinkWidget.linkInfos)
            adapter.notifyDataSetChanged()
        }
    }

    fun getLinkedCell(): IoTLinkedCell {
        return findViewById<IoTLinkedCell>(R.id.mContainerLinked)!!
    }

    // for link in process
    fun getLinkingCell(): IoTLinkingCell {
        return findViewById<IoTLinkingCell>(R.id.mContainerLinking)!!
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val linkInfoLayoutManager = LinearLayoutManager(context)
        linkInfoLayoutManager.orientation = RecyclerView.HORIZONTAL

        val linkInfoListView = findViewById<RecyclerView>(R.id.mListMultiInfo)!!
        linkInfoListView.layoutManager = linkInfoLayoutManager
        adapter = LinkInfoAdapter(context)
        linkInfoListView.adapter = adapter

        linkInfoListView.addItemDecoration(ItemSpacingDecoration(dividerWidth))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // An unchanged count and width skip the whole pass; a later setIsLandScrren call alone
        // does not force a new one.
        if (linkInfos.size > 0 && (lastItemCount != linkInfos.size || lastMeasuredWidth != measuredWidth)) {
            lastMeasuredWidth = measuredWidth
            lastItemCount = linkInfos.size

            // Example: width 1000, paddingWidth 100, dividerWidth 20 and two portrait entries give
            // 800, then (800 - 20) / 2 = 390 per cell.
            var cellWidth: Int = if (linkInfos.size == 2 && !isLandScreen) {
                findViewById<RecyclerView>(R.id.mListMultiInfo)!!.setPadding(
                    paddingWidth,
                    0,
                    paddingWidth,
                    0
                )

                (measuredWidth - paddingWidth * 2)
            } else {
                // Example: width 1000, dividerWidth 20 and three entries give 960, then (960 - 40)
                // / 3 = 306 per cell; integer division drops the remainder.
                findViewById<RecyclerView>(R.id.mListMultiInfo)!!.setPadding(
                    dividerWidth,
                    0,
                    dividerWidth,
                    0
                )

                (measuredWidth - dividerWidth * 2)
            }
            adapter?.let { adapter ->
                cellWidth = if (cellWidth > 0 && linkInfos.size > 0) {
                    // share the remaining width after the dividers between the items
                    (cellWidth - (linkInfos.size - 1) * dividerWidth) / linkInfos.size
                } else {
                    // Taken when the padded width is zero or negative, for example before a real
                    // width is known.
                    context.resources.getDimensionPixelSize(R.dimen.link_action_cell_width)
                }

                adapter.cellWidth = cellWidth
            }

            // Rebinds every entry so existing item views pick up the new cell width.
            adapter?.notifyItemRangeChanged(0, lastItemCount)
        }
    }

    /**
     * Read only in onMeasure, where it chooses between the two-entry padding and the divider
     * padding.
     */
    fun setIsLandScrren(isLandScreen: Boolean) {
        this.isLandScreen = isLandScreen
    }

    fun setReconnectListener(listener: View.OnClickListener) {
        val cell = findViewById<IoTLinkingCell>(R.id.mContainerLinking)!!
        cell.setReconnectListener(listener)
    }

    /**
     * Styles the titles of both the linked and linking cells; a cell without its title view is
     * skipped.
     */
    fun setTitleTextAppearance(resourceId: Int) {
        val linkedCell = findViewById<IoTLinkedCell>(R.id.mContainerLinked)!!
        (linkedCell.findViewById(R.id.mTextLinkedTitle) as TextView?)?.let {
            it.setTextAppearance(resourceId)
        }

        val linkingCell = findViewById<IoTLinkingCell>(R.id.mContainerLinking)!!
        (linkingCell.findViewById(R.id.mTextLinkTitle) as TextView?)?.let {
            it.setTextAppearance(resourceId)
        }
    }

    /**
     * Colours the same two titles as setTitleTextAppearance, skipping any that are not found.
     */
    fun setTitleTextColor(color: Int) {
        val linkedCell = findViewById<IoTLinkedCell>(R.id.mContainerLinked)!!
        (linkedCell.findViewById(R.id.mTextLinkedTitle) as TextView?)?.let {
            it.setTextColor(color)
        }

        val linkingCell = findViewById<IoTLinkingCell>(R.id.mContainerLinking)!!
        (linkingCell.findViewById(R.id.mTextLinkTitle) as TextView?)?.let {
            it.setTextColor(color)
        }
    }
}
