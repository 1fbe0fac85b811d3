// Stand-in for the account SDK's logger (com.platform.usercenter.common.util.AcLogUtil): android.util.Log
// under "AcSdk.<tag>"; s() (sensitive text) is written only at VERBOSE level.
package com.platform.usercenter.common.util

import android.util.Log

object AcLogUtil {
    private fun tag(tag: String) = "AcSdk.$tag"

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag(tag), msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag(tag), msg)
    }

    @JvmStatic
    fun s(tag: String, msg: String) {
        if (Log.isLoggable("AcSdk", Log.VERBOSE)) Log.v(tag(tag), msg)
    }
}
