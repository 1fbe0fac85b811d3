package annotations

/**
 * Marks an Int that holds the car-alert remind flags (the bits of CalnoMex.flags).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class CarAlertRemindConfig
