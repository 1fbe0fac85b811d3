/*
 * Classifies car alerts by urgency and provides the related lookups: message type codes give an
 * urgency, urgencies and alert keys give channel strings, and company ids give names.
 * getUrgencyType is the base for the highest-urgency, most-urgent and sorting logic, so changing
 * its codes changes all of them. getFluidCloudSwitchState queries a content provider and decodes
 * its JSON reply into a state code.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.CarStatusUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.FluidCloudInfo
import com.oplus.carlink.domain.entity.calnomex.UrgencyType
import com.oplus.carlink.domain.utils.LogUtils2
import h7.RusUtils

object CalnoMexHelper {


    val channelByAlertKey = hashMapOf(
        "EMERGENCY_ALERT" to "car_notify_warning",
        "GENERAL_EVENT_ALERT" to "car_notify_normal",
        "VEHICLE_FAULT_ALERT" to "car_notify_fault"
    )

    /**
     * OTHER falls back to the same channel as FAULT.
     */
    val channelByUrgency = hashMapOf(
        UrgencyType.SEVERE to "car_notify_warning",
        UrgencyType.NORMAL to "car_notify_normal",
        UrgencyType.FAULT to "car_notify_fault",
        UrgencyType.OTHER to "car_notify_fault"
    )

    fun isSevere(urgencyType: UrgencyType): Boolean {
        return urgencyType == UrgencyType.SEVERE
    }

    fun getUrgencyType(calnoMex: CalnoMex): UrgencyType {
        // A blank code, and any code not listed below, yields OTHER.
        if (calnoMex.message.messageType.isBlank()) return UrgencyType.OTHER
        return when(calnoMex.message.messageType) {
            "10000" -> UrgencyType.SEVERE
            "20000" -> UrgencyType.NORMAL
            "20001" -> UrgencyType.FAULT
            else -> UrgencyType.OTHER
        }
    }

    fun getCommonCompanyId(list: List<CalnoMex>): String? {
        // The result is non-null only when every alert has the same id; an empty list or mixed ids
        // give null.
        val companyIdSet = list.map { it.companyId }.toHashSet()
        return if (companyIdSet.size == 1) companyIdSet.firstOrNull() else null
    }

    fun getCompanyName(context: Context, companyId: String?): String? {
        val companyNames = RusUtils.companyNames
        // Saved data is loaded only when the names map is empty, and the wait happens before the
        // lookup.
        if (companyNames.isEmpty()) {
            val applicationContext = CarStatusUtils.applicationContext
            RusUtils.loadSavedData(applicationContext)
        }
        RusUtils.waitForRus2()

        LogUtils2.logDebugLong(
            "CalnoMexHelper",
            "getCompanyNameOrNull: companyId = $companyId, componentNames = $companyNames"
        )

        // A null companyId, or one with no entry, returns null.
        return companyNames[companyId ?: return null]
    }

    /**
     * 获取最高紧急程度的警报类型
     */
    fun getHighestUrgency(carAlerts: List<CalnoMex>): UrgencyType {
        // Duplicates drop before sorting in enum declaration order; an empty list yields NORMAL.
        val urgencyList = carAlerts.map { getUrgencyType(it) }.toSet().sorted()
        return urgencyList.firstOrNull() ?: UrgencyType.NORMAL
    }

    // A severe alert sorts before a non-severe one; otherwise newest first.
    private fun compareByUrgencyThenTimestampDesc(selector: (CalnoMex) -> CalnoMex) = { a: CalnoMex, b: CalnoMex ->
        val a2 = selector(a)
        val b2 = selector(b)

        val u0 = getUrgencyType(a2)
        val u1 = getUrgencyType(b2)

        if (u0 == u1) b2.timestamp.compareTo(a2.timestamp)
        else when {
            u0 == UrgencyType.SEVERE -> -1
            u1 == UrgencyType.SEVERE -> 1
            else -> b2.timestamp.compareTo(a2.timestamp)
        }
    }

    /**
     * 获取最高紧急程度的警报类型（带有时间戳）
     */
    fun getMostUrgentType(carAlerts: List<CalnoMex>): UrgencyType {
        // Example: SEVERE at timestamp 5 and NORMAL at 9 gives SEVERE; NORMAL at 5 and FAULT at 9
        // gives FAULT, since non-severe pairs order by timestamp alone.
        val urgencyList = carAlerts.sortedWith(compareByUrgencyThenTimestampDesc { it })
        // An empty list returns OTHER, unlike getHighestUrgency, which returns NORMAL.
        return getUrgencyType(urgencyList.firstOrNull() ?: return UrgencyType.OTHER)
    }

    fun isFlagSet(calnoMex: CalnoMex): Boolean {
        // Infix and binds tighter than ==, so this tests only the lowest bit of flags.
        return calnoMex.flags and 1 == 1
    }

    fun getFluidCloudSwitchState(context: Context, carInfo: String?): Int {
        val bundle = Bundle().apply {
            putInt("queryType", 1004)
            putSerializable("serviceIds", arrayListOf(carInfo))
        }
        val call: Bundle? = context.getContentResolver().call(
            Uri.parse("content://com.oplus.pantanal.ums.statictis"), "queryFluidCloud", null, bundle)
        if (call != null) {
            val string: String? = call.getString("fluidCloudResult")
            if (string != null) {
                val fluidCloudInfo = getFluidCloudInfo(string)
                if (fluidCloudInfo.isNotEmpty()) {
                    // Only the first entry is read; a serviceSwitch of 1 maps to 0 and any other
                    // value maps to 1.
                    return if (fluidCloudInfo[0].serviceSwitch == 1) 0 else 1
                }
            }
        }
        // 3 covers a null reply, a missing result string or an empty list.
        return 3
    }

    private fun getFluidCloudInfo(str: String): ArrayList<FluidCloudInfo> {
        return  Gson().fromJson(str, object : TypeToken<ArrayList<FluidCloudInfo>>() {}.type)
    }

    enum class UpdateSeedlingCardType(internal val eventType: Int) {
        GENERATE(0),
        UPDATE(1),
        CANCEL(2)
    }
}
