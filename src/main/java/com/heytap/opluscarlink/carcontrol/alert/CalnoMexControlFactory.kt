package com.heytap.opluscarlink.carcontrol.alert

/**
 * Each call builds a new CalnoMexControl, and nothing is cached between calls.
 */
internal object CalnoMexControlFactory : () -> CalnoMexControl {
    override fun invoke(): CalnoMexControl {
        return CalnoMexControl()
    }
}
