/*
 * Turns charging durations in seconds and a last-update timestamp into localised labels. The
 * charging functions split seconds into whole hours and leftover minutes, then pick a plural
 * resource for the case through getQuantityString2, which turns any resource failure into an empty
 * string. formatLastTimeLabel compares calendar fields with the given now.
 */
package androidx.core.util

import android.content.Context
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Any exception from the lookup or formatting, including null resources, yields "" instead of
 * propagating.
 */
public fun getQuantityString2(context: Context, id: Int, quantity: Int, vararg op: Any?): String {
    return try {
        context.resources!!.getQuantityString(id, quantity, *op)
    } catch (e: Throwable) {
        ""
    }
}

public fun getRemainChargingTimeText(context: Context, remainChargingTime: Long): String {
    LogUtils2.logDebugLong("TimerUtil", "getRemainChargingTime:$remainChargingTime")
    if (remainChargingTime > 0) {
        // Example: 5400 seconds gives hours 1 and minutes 30, so the hours-and-minutes plural is
        // chosen; leftover seconds under a minute are dropped.
        val hours = remainChargingTime / 3600
        val minutes = remainChargingTime % (3600) / 60
        LogUtils2.logDebugLong("TimerUtil", "getRemainChargingTime:" + remainChargingTime + "," + hours + "," + minutes)
        if (hours > 0) {
            // 100 hours or more shows a fixed long-time text without the numbers.
            return if (hours >= 100) {
                context.getString(R.string.long_time_remaining_charging_v2)
            } else if (minutes == 0L) {
                getQuantityString2(context, R.plurals.remain_charging_time_hour_v2, hours.toInt(), hours)
            } else {
                getQuantityString2(
                    context,
                    R.plurals.remain_charging_time_v2,
                    hours.toInt(),
                    hours,
                    minutes
                )
            }
        }
        // Under an hour, minutes are shown if there are any; otherwise (1 to 59 seconds) the
        // about-to-complete text is shown.
        return if (minutes > 0) {
            getQuantityString2(
                context,
                R.plurals.remain_charging_time_minute_v2,
                minutes.toInt(),
                minutes
            )
        } else {
            context.getString(R.string.charging_is_about_to_be_completed)
        }
    } else if (remainChargingTime == 0L) {
        return context.getString(R.string.end_of_charging)
    }
    // Negative durations give an empty string.
    return ""
}

/**
 * Same year, month and day shows HH:mm; another day in the same year shows MM/dd; another year
 * shows a fixed text.
 */
public fun formatLastTimeLabel(context: Context, lastTimestamp: Long?, now: Long): String {
    val nowCal = Calendar.getInstance().apply { timeInMillis = now }
    // A null or zero timestamp falls back to the current time as HH:mm.
    if (lastTimestamp == null || lastTimestamp == 0L) {
        LogUtils2.logInfo("TimerUtil", "Last time is $lastTimestamp, use current time.")
        return SimpleDateFormat("HH:mm").format(now)
    }
    val lastTimeCal = Calendar.getInstance().apply { timeInMillis = lastTimestamp }
    return when {
        lastTimeCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR) -> {
            context.getString(R.string.one_year_ago_v2)
        }

        lastTimeCal.get(Calendar.MONTH) != nowCal.get(Calendar.MONTH) || lastTimeCal.get(
            Calendar.DAY_OF_MONTH
        ) != nowCal.get(Calendar.DAY_OF_MONTH) -> {
            SimpleDateFormat("MM/dd", Locale.getDefault()).format(lastTimestamp)
        }

        else -> {
            SimpleDateFormat("HH:mm").format(lastTimestamp)
        }
    }
}

public fun getFinishChargingTimeText(context: Context, timestamp: Long): String {
    LogUtils2.logDebugLong(
        "TimerUtil",
        "getFinishChargingTime:$timestamp"
    )
    // Zero seconds is accepted here and leads to the just-finished text; negative values give an
    // empty string.
    if (timestamp >= 0) {
        val hours = timestamp / 3600
        val minutes = timestamp % (3600) / 60
        LogUtils2.logDebugLong(
            "TimerUtil",
            "getFinishChargingTime:" + timestamp + "," + hours + "," + minutes
        )
        return if (hours > 0) {
            // Example: 7200 seconds is 2 hours with 0 minutes, so the hour-only plural is used.
            if (hours >= 100) {
                context.getString(R.string.long_time_finished_charging)
            } else if (minutes.toInt() == 0) {
                getQuantityString2(
                    context,
                    R.plurals.finish_charging_timestamp_hour_v2,
                    hours.toInt(),
                    hours
                )
            } else {
                getQuantityString2(
                    context,
                    R.plurals.finish_charging_timestamp_v2,
                    hours.toInt(),
                    hours,
                    minutes
                )
            }
        } else {
            if (minutes > 0) {
                getQuantityString2(
                    context,
                    R.plurals.finish_charging_timestamp_minute_v2,
                    minutes.toInt(),
                    minutes
                )
            } else {
                context.getString(R.string.just_finished_charging)
            }
        }
    }
    return ""
}
