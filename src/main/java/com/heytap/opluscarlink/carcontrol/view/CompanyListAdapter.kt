/*
 * Shows companies with their names and rounded logos in a RecyclerView, optionally topped by a
 * single header view. When headerView is set, every adapter position shifts by one: the count
 * grows by one, position 0 becomes the header, and item rows subtract one to reach listData. Logos
 * load through Glide with shared high-priority, fully disk-cached options plus a rounded-corner
 * transform built on each bind, and each item row hands its clicks to a CalnoMexClickListener
 * created in the view holder.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.getCornerTypeByPosition
import androidx.core.util.setListItemPosition
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.control.CompanyInfo

class CompanyInfoAdapter(mContext: Context, mListData: ArrayList<CompanyInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    private val listData: List<CompanyInfo> = mListData
    private val requestOptions: RequestOptions = RequestOptions().priority(Priority.HIGH)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    /**
     * Should be set before the adapter is attached, since getItemCount, getItemViewType and
     * onCreateViewHolder all read it and it changes every position mapping.
     */
    var headerView: View? = null

    var listener: OnMoreSettingClickListener? = null

    override fun getItemCount(): Int {
        return if (headerView == null) listData.size else listData.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (headerView == null) {
            VIEW_TYPE_ITEM
        } else {
            if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The header view is supplied ready-made, so there is nothing to bind.
            VIEW_TYPE_HEADER -> {

            }
            VIEW_TYPE_ITEM -> {
                val viewHolder = holder as CompanyViewHolder
                // With a header, subtracting one maps the adapter position to a listData index past the header
                // row, so row 1 reads the first company.
                val index = if (headerView == null) holder.getPosition() else holder.getPosition() - 1
                val companyName = listData[index].companyName
                viewHolder.nameView.text = companyName
                val data = listData[index].companyImg
                val imageView = viewHolder.imageView
                // The corner radius comes from the dp_8 dimension, truncated to whole pixels.
                val roundedCorners = RoundedCorners(context.resources.getDimension(R.dimen.dp_8).toInt())
                Glide.with(context)
                    .load(data)
                    .centerCrop()
                    .placeholder(R.drawable.ic_carlink)
                    .apply(requestOptions)
                    .apply(RequestOptions().transform(roundedCorners))
                    .into(imageView)

                // Only the last adapter row hides its divider; for example, with a header and 3
                // companies itemCount is 4, so row 3 shows none.
                if (holder.getPosition() == itemCount - 1) {
                    viewHolder.dividerView.visibility = View.GONE
                } else {
                    viewHolder.dividerView.visibility = View.VISIBLE
                }
                val itemView: View = holder.itemView
                // count and position1 leave out the header; for example, with a header and 3
                // companies, row 2 gives count 3 and position1 1, the middle item.
                val count = if (headerView == null) {
                    itemCount
                } else {
                    itemCount - 1
                }
                val position1 = if (headerView == null) {
                    position
                } else {
                    position - 1
                }
                // styles the item according to its place among the list items
                setListItemPosition(getCornerTypeByPosition(count, position1), itemView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header holder wraps the one shared headerView instance.
        return if (headerView != null && viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder(headerView!!)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.company_info_listview_more_setting_item, parent, false)
            CompanyViewHolder(view)
        }
    }

    inner class CompanyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.requireViewById(R.id.company_name)
        val imageView: ImageView = itemView.requireViewById(R.id.company_img)
        val dividerView: View = itemView.requireViewById(R.id.divider_line)

        init {
            // Each row's clicks go to a CalnoMexClickListener given 0, this adapter and the
            // holder.
            itemView.setOnClickListener(CalnoMexClickListener(0, this@CompanyInfoAdapter, this))
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnMoreSettingClickListener {
        fun onMoreSettingClick()
    }

    companion object {
        /**
         * Header rows use type 0 and company rows type 1; without a header every row is type 1.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
    }
}
