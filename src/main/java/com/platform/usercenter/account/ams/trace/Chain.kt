/*
 * Collects the steps of one traced call under a traceId and businessId and serializes them to JSON
 * in toString. Each add call numbers the step beneath logParentId, writes timing, method, version,
 * optional bodies and result into the caller's map, and appends that map to list.
 */
package com.platform.usercenter.account.ams.trace

import android.content.Context

import androidx.annotation.Keep

import com.platform.usercenter.common.util.AcAppHelper
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcJsonUtils

@Keep
class Chain(
    val traceId: String,
    val businessId: String,
    @field:Transient
    val logParentId: String = "0" // 父调用编号
) {


    val list = arrayListOf<Map<String, Any>>()
    val timestamp = System.currentTimeMillis() // 创建时间

    /**
     * Marked transient at the JVM level, like logParentId and curLogSpanId, so serializers that
     * honour the modifier leave it out of the JSON.
     */
    @field:Transient
    var curLogId: Int = 0

    @field:Transient
    var curLogSpanId = "" // 当前调用编号

    private val terminal = TERMINAL_SDK

    fun add(
        context: Context,
        attr: MutableMap<String, Any>,
        startMillis: Long,
        endMillis: Long,
        methodId: String,
        eventId: String?,
        requestBody: String?,
        responseBody: String?,
        result: Boolean? = null,
    ) {
        // Span IDs count from 1 per chain. With logParentId "0", the first two calls give 1 and 2;
        // with parent "3", they give 3.1 and 3.2.
        curLogId++
        curLogSpanId = if (logParentId == "0") {
            curLogId.toString()
        } else {
            "$logParentId.$curLogId"
        }
        // attr is written in place and then stored by reference, so later changes the caller makes
        // to that map also show up in list.
        attr["logSpanId"] = curLogSpanId
        attr["logParentId"] = logParentId
        attr["startMillis"] = startMillis.toString()
        attr["endMillis"] = endMillis.toString()
        attr["methodId"] = methodId
        if (eventId != null) attr["eventId"] = eventId
        if (requestBody != null) attr["requestBody"] = requestBody
        if (responseBody != null) attr["responseBody"] = responseBody
        attr["appVersion"] = AcEnvUtil.getPkgVersion(context)
        attr["sdkVersion"] = AcAppHelper.getSdkVersionName()
        if (result != null) {
            attr["_result"] = if (result) RESULT_SUCCESS else RESULT_FAIL
        }
        list.add(attr)
    }

    override fun toString(): String {
        return AcJsonUtils.toJson(this)
    }

    private companion object {
        @Deprecated("")
        private const val TERMINAL_SDK = "ACCOUNT_SDK"

        @Deprecated("")
        private const val RESULT_SUCCESS = "SUCCESS"

        @Deprecated("")
        private const val RESULT_FAIL = "FAIL"
    }
}
