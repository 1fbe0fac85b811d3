package alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex

/**
 * The alerts of one car as the detail page's alert entry shows them.
 */
data class CarAlertDetailInfo(val carId: String?, val alerts: List<CalnoMex>)
