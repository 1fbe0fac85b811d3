/*
 * Binds pager pages, each a full-size CalnoMexDetailPage, to the car alert groups held in an
 * AsyncListDiffer, whose current list sets the page count. Binding runs in a coroutine on the
 * given lifecycle scope, so it completes after onBindViewHolder returns and is cancelled with that
 * lifecycle. Each bind picks an urgency helper from the group's highest urgency. It then fills the
 * header (background, car image or spacer, car name or a default title, alert count, company
 * source) and the alert list.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import alert.NormalUrgencyHelper
import alert.AlertUrgencyHelper
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.heytap.opluscarlink.carcontrol.viewmodel.CalnoMexInfoViewModel
import com.oplus.carlink.domain.entity.calnomex.UrgencyType
import kotlinx.coroutines.launch

/**
 * Pager adapter. Each page is a CalnoMexDetailPage bound from one differ entry, which holds one
 * car's alerts.
 */
class CalnoMexDetailPageAdapter(
    private val coroutineScope: LifecycleCoroutineScope,
    private val calnoMexInfoViewModel: CalnoMexInfoViewModel,
    private val calnoMexDetailActivity: CalnoMexDetailActivity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Diffs submitted lists in the background with DetailItemDiffCallback and dispatches the
     * resulting updates to this adapter.
     */
    internal val differ = AsyncListDiffer(this, DetailItemDiffCallback())

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = differ.currentList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        coroutineScope.launch {
            // The cast holds because onCreateViewHolder only ever creates CalnoMexDetailPage
            // views.
            val pageView = holder.itemView as CalnoMexDetailPage
            val calnoMexBean = differ.currentList[position]
            pageView.setCalnoMexInfoViewModel(calnoMexInfoViewModel)
            pageView.setCalnoMexDetailActivity(calnoMexDetailActivity)
            // Total page count, read once for the top-spacer rule below.
            val itemCount = this@CalnoMexDetailPageAdapter.itemCount

            val highestUrgency = CalnoMexHelper.getHighestUrgency(calnoMexBean.carAlerts)
            val urgencyHelper: AlertUrgencyHelper = when (highestUrgency) {
                UrgencyType.SEVERE -> androidx.core.util.CommonUtils
                else -> NormalUrgencyHelper()
            }
            pageView.firstCalnoMexUrgencyHelper = urgencyHelper
            pageView.companyCalnoMex = calnoMexBean
            pageView.binding.apply {
                imageView.setBackgroundResource(urgencyHelper.getSpecialBackground())
                val titleTextView = titleText
                val topSpace = spaceTop
                val bottomSpace = spaceBottom
                val contentLayout = this.contentLayout
                // Without car info, or with a null or empty image, the image block is hidden and
                // the bottom spacer takes its place. Otherwise the image loads and the spacer is
                // hidden.
                calnoMexBean.carInfo?.also {
                    if (it.carImage.isNullOrEmpty()) {
                        contentLayout.visibility = View.GONE
                        bottomSpace.visibility = View.VISIBLE
                    } else {
                        pageView.loadCarImage(iconView, it.carImage)
                        contentLayout.visibility = View.VISIBLE
                        bottomSpace.visibility = View.GONE
                    }
                    // A null or empty car name, or no car info at all, falls back to the
                    // my-car-card string.
                    titleTextView.text = if (it.carName.isNullOrEmpty()) {
                        pageView.context.getString(R.string.my_car_card)
                    } else {
                        it.carName
                    }
                } ?: run {
                    contentLayout.visibility = View.GONE
                    bottomSpace.visibility = View.VISIBLE
                    titleTextView.text = pageView.context.getString(R.string.my_car_card)
                }
                // alert_sum is formatted with the alert count, so a group of 3 alerts shows that
                // string filled with 3.
                emptyText.text = pageView.context.getString(R.string.alert_sum, calnoMexBean.carAlerts.size)
                // If the company name lookup returns null, the source line uses the my-car-card
                // string instead.
                subtitleText.text =
                    pageView.context.getString(
                        R.string.alert_source,
                        CalnoMexHelper.getCompanyName(pageView.context, calnoMexBean.companyId)
                            ?: pageView.context.getString(R.string.my_car_card),
                    )
                // Exactly one alert is also bound in detail; two or more appear only in the list.
                if (calnoMexBean.carAlerts.size == 1) {
                    pageView.bindAlertDetail(calnoMexBean.carAlerts[0])
                }
                // A single page hides the top spacer; with two or more pages it stays visible.
                if (itemCount == 1) {
                    topSpace.visibility = View.GONE
                } else {
                    topSpace.visibility = View.VISIBLE
                }
                pageView.showCarAlerts(calnoMexBean.carAlerts)
                if (calnoMexBean.carAlerts.size > 1) {
                    footerLayout.visibility = View.GONE
                } else {
                    footerLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Every page gets MATCH_PARENT in both directions, since ViewPager2 pages must fill the pager.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item =
            CalnoMexDetailPage(parent.context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                )
            }
        return PageViewHolder(item)
    }
}
