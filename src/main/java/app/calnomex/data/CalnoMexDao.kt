/*
 * Reads the stored car alerts and writes their message status, matched by company and serial id or
 * by company and alert id.
 */
package app.calnomex.data

import com.heytap.opluscarlink.commonlayer.database.bean.caralert.CarAlertDbBean

/**
 * The car-alert table (tab_car_alert).
 */
interface CalnoMexDao {
    fun updateCalnoMexById(calnoMexMessageStatus: Int, companyId: String, serialId: String)

    /**
     * Callers must handle a null result as well as an empty list.
     */
    fun getCarAlerts(): List<CarAlertDbBean>?

    fun insertOrUpdateCalnoMex(calnoMex: MutableList<CarAlertDbBean>)

    fun updateCarAlerts(calnoMexMessageStatus: Int, companyId: String, alertId: String)
}
