/*
 * Feeds a RecyclerView with alert cards: onCreateViewHolder builds a CalnoMexDetailCard for each
 * row, and onBindViewHolder fills it from the list held by an AsyncListDiffer.
 * CalnoMexDiffCallback decides which rows stayed, moved or changed, and the item count is read
 * from the differ's current list. Binding sets the title, a relative time label, the content and
 * the button texts, which fall back to string resources. It also sets an urgency icon, wires the
 * detail button only when the alert has both a company id and a deeplink, and hands the card the
 * shared view model and page.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import alert.NormalUrgencyHelper
import alert.AlertUrgencyHelper
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import androidx.core.util.CommonUtils
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.heytap.opluscarlink.carcontrol.view.CalnoMexClickListener
import com.heytap.opluscarlink.carcontrol.viewmodel.CalnoMexInfoViewModel
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.UrgencyType
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date

class CalnoMexAdapter(
    val viewModel: CalnoMexInfoViewModel,
    val page: CalnoMexDetailPage,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The differ owns the displayed list and computes diffs off the main thread before dispatching
     * them to this adapter, so rows must be read from currentList.
     */
    val differ: AsyncListDiffer<CalnoMex> = AsyncListDiffer(this, CalnoMexDiffCallback())
    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder always uses a CalnoMexDetailCard as the item
        // view.
        val calnoMexDetailCard = holder.itemView as CalnoMexDetailCard
        val calnoMex = differ.currentList[position]!!
        differ.currentList.size

        val binding = calnoMexDetailCard.binding
        binding.alertTitle.text = calnoMex.message.messageTitle

        // Relative time label: minutes, clock time today, yesterday or full date
        val context = calnoMexDetailCard.context
        val now = ZonedDateTime.now()
        // calnoMex.timestamp is taken as epoch milliseconds, shown in the device's zone.
        val alertTime = ZonedDateTime.ofInstant(Date(calnoMex.timestamp).toInstant(), ZoneId.systemDefault())
        // An alert time later than now shows an empty label rather than a negative count.
        val timeText: String = if (alertTime.isAfter(now)) {
            ""
        } else {
            // between counts whole units and truncates, so an alert 59 min 50 s old gives minutes
            // 59 and hours 0.
            val minutes = ChronoUnit.MINUTES.between(alertTime, now)
            val hours = ChronoUnit.HOURS.between(alertTime, now)
            val days = ChronoUnit.DAYS.between(alertTime, now)
            if (minutes < 1L) {
                context.getString(R.string.alert_before_one_minute)
            } else if (1L <= minutes && minutes < 60L) {
                context.getString(R.string.alert_before_minutes, minutes)
            } else if (1L <= hours && hours < 24L && now.toLocalDate() == alertTime.toLocalDate()) {
                val pattern = if (DateFormat.is24HourFormat(CarStatusUtils.applicationContext)) "HH:mm" else "a h:mm"
                DateTimeFormatter.ofPattern(pattern).format(alertTime)
            } else if (days == 0L && now.toLocalDate() != alertTime.toLocalDate()) {
                context.getString(R.string.alert_yesterday)
            } else if (days == 1L && now.toLocalDate().minusDays(1) == alertTime.toLocalDate()) {
                context.getString(R.string.alert_yesterday)
            } else {
                // Everything else gets a full date, including 23:00 seen at 01:00 two dates later
                // (26 hours, days 1, not the previous date).
                DateTimeFormatter.ofPattern("yyyy/MM/dd").format(alertTime)
            }
        }
        binding.alertTime.text = timeText
        binding.alertContent.text = calnoMex.message.messageContent

        // A missing or empty deeplinkButton falls back to the default detail label; controlButton
        // below follows the same rule with the remove label.
        val deeplinkButtonText = calnoMex.message.deeplinkButton?.takeIf { it.isNotEmpty() }
            ?: calnoMexDetailCard.context.getString(R.string.cat_alert_detail)
        val detailButton = binding.alertDetail
        detailButton.text = deeplinkButtonText

        val controlButtonText = calnoMex.carInfo?.controlButton?.takeIf { it.isNotEmpty() }
            ?: calnoMexDetailCard.context.getString(R.string.remove_alert)
        val removeButton = binding.alertDelete
        removeButton.text = controlButtonText

        val urgencyType = CalnoMexHelper.getUrgencyType(calnoMex)
        // SEVERE uses the CommonUtils helper; NORMAL and every other type get a new
        // NormalUrgencyHelper.
        val urgencyIcon: AlertUrgencyHelper = when (urgencyType) {
            UrgencyType.SEVERE -> CommonUtils
            UrgencyType.NORMAL -> NormalUrgencyHelper()
            else -> NormalUrgencyHelper()
        }
        calnoMexDetailCard.calnoMexUrgencyHelper = urgencyIcon
        binding.alertIcon.setImageResource(urgencyIcon.getSpecialIcon())
        // The tag and both visibilities are reset on every bind, so a recycled card never keeps
        // the previous alert or a GONE state from it.
        removeButton.tag = calnoMex
        detailButton.visibility = View.VISIBLE
        removeButton.visibility = View.VISIBLE
        // The detail button is hidden again unless both companyId and deeplink are non-empty.
        if (!calnoMex.companyId.isNullOrEmpty() && !calnoMex.message.deeplink.isNullOrEmpty()) {
            detailButton.visibility = View.VISIBLE
            detailButton.setOnClickListener(CalnoMexClickListener(1, calnoMexDetailCard, calnoMex))
        } else {
            detailButton.visibility = View.GONE
        }

        calnoMexDetailCard.setViewModel(viewModel)

        calnoMexDetailCard.setCalnoMexDetailPage(page)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = CalnoMexDetailCard(parent.context)
        return CalnoMexViewHolder(itemView)
    }

    class CalnoMexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class CalnoMexDiffCallback : DiffUtil.ItemCallback<CalnoMex>() {
        /**
         * Relies on CalnoMex equality, so a change in any field it compares rebinds the row.
         */
        override fun areContentsTheSame(oldItem: CalnoMex, newItem: CalnoMex): Boolean {
            return oldItem == newItem
        }

        /**
         * Two alerts are the same row only when both alertId and companyId match; the same alertId
         * under two companies counts as two rows.
         */
        override fun areItemsTheSame(oldItem: CalnoMex, newItem: CalnoMex): Boolean {
            return oldItem.alertId == newItem.alertId && oldItem.companyId == newItem.companyId
        }
    }
}
