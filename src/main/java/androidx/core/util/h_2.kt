package androidx.core.util

import com.oplus.carlink.domain.utils.LogUtils2

/**
 * The shrunk name the callers use for CommonUtils (issue 3). Until CommonUtils is in the build this
 * holds the two RKE code mappings the digital-key manager needs, with CommonUtils' rules.
 */
object h_2 {

    /** CommonUtils.mapRkeErrorCode: a framework error code to the app's error code. */
    @JvmStatic
    fun v(err: Int): Int {
        val value = when (err) {
            30009, 30010, 30025, 30033, 30035 -> 22008
            30008 -> 500
            30002, 30003, 30004, 30021 -> 22000
            30014, 30018, 30023, 30028 -> 1100
            30016 -> 22020
            30020 -> 22002
            30026 -> 22003
            30029 -> 22004
            30030 -> 22005
            30031, 30040 -> 22006
            30032 -> 22011
            30034, 30036 -> 22009
            30037 -> 22010
            30038 -> 22012
            30039 -> 22013
            30019, 30027 -> 400
            else -> 22100
        }
        LogUtils2.logErrorWithTag("RkeErrorCode2CarlinkErrorCode", "RkeErrorCode:$err to ErrorCode:$value")
        return value
    }

    /** CommonUtils.mapFunctionStatusErrorCode: 0 when the status carries no error. */
    @JvmStatic
    fun w(statusId: Int): Int {
        val value = when (statusId) {
            240, 241, 244, 245 -> 1014
            242, 243 -> 1024
            246, 247 -> 500
            255, 254 -> 500
            else -> 0
        }
        if (value != 0) {
            LogUtils2.logDebugLong("RkeErrorCode2CarlinkErrorCode", "FunctionStatusErrorCode StatusId:$statusId to ErrorCode:$value")
        }
        return value
    }
}
