package app.clientid

import android.util.Log
import app.CarStatusUtils
import com.oplus.carlink.domain.entity.calnomex.CalnoMexRemind
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig
import com.oplus.carlink.domain.utils.LogUtils2
import repository.CarAlertCallbackRepository

/**
 * The local (test) car-alert callback repository: reminders are logged and count as delivered.
 * Its companion holds the small helpers the app shares under this name.
 */
class ClientIdHelper : CarAlertCallbackRepository {

    override suspend fun remindCallback(calnoMexReminds: ArrayList<CalnoMexRemind>): Boolean {
        LogUtils2.logDebugLong(TAG, "local remindCallback: $calnoMexReminds")
        return true
    }

    companion object {
        private const val TAG = "ClientIdHelper"

        /** Whether the app runs in the immersive (dark) theme, read from R.bool.is_immersive_theme. */
        @JvmField
        var initialized = false

        @JvmStatic
        fun logError(throwable: Throwable, code: String) {
            Log.e("IDHelper", code, throwable)
        }

        /** The text an RKE verify-interval item shows. */
        @JvmStatic
        fun getIntervalText(param: RKEVerifyParam): String {
            val context = CarStatusUtils.applicationContext
            return param.minute?.let { context.getString(param.intervalTextId, it) } ?: context.getString(param.intervalTextId)
        }

        /** The RKE function id of a skill (hex, as the skill configs carry their actions), or null. */
        @JvmStatic
        fun parseRkeFunctionId(skill: TORDERENSkillConfig): Int? {
            return skill.rkeFunctionId?.toIntOrNull(16)
        }
    }
}
