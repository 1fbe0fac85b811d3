package annotations

import com.oplus.carlink.domain.entity.calnomex.CalnoMexRemind

/**
 * Marks an Int that holds the car-alert remind flags (the bits of CalnoMex.flags).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class CarAlertRemindConfig {
    /**
     * Remind event of each flag bit: 1 shown, 2 clicked into the car app, 4 clicked with the app not installed.
     */
    object CalnoMexRemindHolder {
        val REMIND_TYPE_MAP = mapOf(
            1 to CalnoMexRemind.EVENT_SHOWED,
            2 to CalnoMexRemind.EVENT_CLICKED_JUMP_APP,
            4 to CalnoMexRemind.EVENT_CLICKED_APP_UNINSTALLED,
        )
    }
}
