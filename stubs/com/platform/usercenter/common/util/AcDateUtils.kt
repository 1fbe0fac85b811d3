// Stand-in for the account SDK's date helper (com.platform.usercenter.common.util.AcDateUtils).
package com.platform.usercenter.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AcDateUtils {
    @JvmStatic
    fun toDateString(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(millis))
}
