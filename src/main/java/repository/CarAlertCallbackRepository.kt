package repository

import com.oplus.carlink.domain.entity.calnomex.CalnoMexRemind

/**
 * Sends the reminders of car alerts back to whoever raised them.
 */
interface CarAlertCallbackRepository {
    suspend fun remindCallback(calnoMexReminds: ArrayList<CalnoMexRemind>): Boolean
}
