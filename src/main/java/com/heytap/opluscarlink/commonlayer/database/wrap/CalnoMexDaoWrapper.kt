/*
 * Implements CalnoMexDao by forwarding each call to the wrapped dao through runOrDefault, paired
 * with a default of the method's return type: Unit for updates and inserts, an empty mutable list
 * for the alert query.
 */
package com.heytap.opluscarlink.commonlayer.database.wrap

import app.calnomex.data.CalnoMexDao
import com.heytap.opluscarlink.commonlayer.database.bean.caralert.CarAlertDbBean

/**
 * @see CalnoMexDao
 */
class CalnoMexDaoWrapper(private val dao: CalnoMexDao) : CalnoMexDao {

    override fun updateCalnoMexById(calnoMexMessageStatus: Int, companyId: String, serialId: String) {
        runOrDefault({ dao.updateCalnoMexById(calnoMexMessageStatus, companyId, serialId) }, Unit)
    }

    /**
     * The default here is an empty list, not null, although the return type allows null.
     */
    override fun getCarAlerts(): List<CarAlertDbBean>? {
        return runOrDefault({ dao.getCarAlerts() }, mutableListOf())
    }

    override fun insertOrUpdateCalnoMex(calnoMex: MutableList<CarAlertDbBean>) {
        runOrDefault({ dao.insertOrUpdateCalnoMex(calnoMex) }, Unit)
    }

    override fun updateCarAlerts(calnoMexMessageStatus: Int, companyId: String, alertId: String) {
        runOrDefault({ dao.updateCarAlerts(calnoMexMessageStatus, companyId, alertId) }, Unit)
    }
}
