package com.heytap.opluscarlink.carcontrol.alert

/**
 * Returns the single CalnoMexManager object, so every caller shares one instance.
 */
internal object CalnoMexProcessorFactory : () -> CalnoMexManager {
    override fun invoke(): CalnoMexManager {
        return CalnoMexManager
    }
}
