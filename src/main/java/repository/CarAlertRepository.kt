package repository

import com.oplus.carlink.domain.entity.calnomex.CalnoMex

/**
 * The stored car alerts (tab_car_alert), as CalnoMexManager's cache and the database see them.
 */
interface CarAlertRepository {
    val allCarAlerts: List<CalnoMex>

    fun insertOrUpdateCarAlerts(carAlerts: ArrayList<CalnoMex>)

    fun updateMessageStatus(status: Int, companyId: String, serialId: String)

    fun deleteCalnoMex(companyId: String, alertId: String)
}
