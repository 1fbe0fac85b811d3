// Stand-in for the account SDK's api-result reporter (com.calnotec.ApiResultReporter): counts each api's results
// by code, so a call path reports once per answer.
package com.calnotec

import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ApiResultReporter {
    private val counts = ConcurrentHashMap<String, AtomicInteger>()

    fun report(api: String, response: AcApiResponse<*>) {
        counts.getOrPut("$api:${response.code}") { AtomicInteger() }.incrementAndGet()
    }

    /** How many results of this api had this code. */
    fun count(api: String, code: Int): Int = counts["$api:$code"]?.get() ?: 0
}
