package com.heytap.opluscarlink.carcontrol.view

/** The after-last-status (ALS) report of a car: where it comes from and how old the car's status was. */
object AlsUtils {
    @JvmStatic
    fun ALSCarResult(source: String, timePassedALS: Long): Map<String, String>? =
        mapOf("source" to source, "timePassedALS" to timePassedALS.toString())
}
