package com.heytap.opluscarlink.commonlayer.dcs

/**
 * Car events reported through [StatisticsUtils].
 */
object DcsTracker {
    /** A car was added to the account; [source] tells where it was added from. */
    @JvmStatic
    fun trackCarAdded(companyId: String?, typeCode: String?, source: Int) {
        val map = hashMapOf<String, String?>()
        map["company_id"] = companyId ?: ""
        map["type_code"] = typeCode ?: ""
        map["source"] = source.toString()
        StatisticsUtils.upload("3039606", "303960603", map)
    }
}
