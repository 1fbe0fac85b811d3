package company

import h7.RusUtils

/**
 * Company ids: a car-key company id stands for a car-control company under another id, as the
 * ROM-update data maps them.
 */
object CompanyIdHelper {
    /** The car-control company id for [companyId] (itself when no mapping is known). */
    fun resolveCarControlCompanyId(companyId: String, controlType: String): String {
        return RusUtils.carControlCompanyIds[companyId] ?: companyId
    }
}
