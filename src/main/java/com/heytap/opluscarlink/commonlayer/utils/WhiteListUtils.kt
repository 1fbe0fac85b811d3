package com.heytap.opluscarlink.commonlayer.utils

import app.CarStatusUtils
import com.oplus.carlink.domain.utils.SpUtils

/**
 * The "nearby" keep-alive switch that the setup dialog (SetupDialogRunnable) turns on before it opens
 * the support page of the car app.
 */
object WhiteListUtils {
    private const val SP_NAME = "white_list"
    private const val KEY_SWITCH_NEAR = "setting_switch_near"

    fun updateSettingSwitchNear(on: Boolean) {
        SpUtils.putBoolean(CarStatusUtils.applicationContext, on, SP_NAME, KEY_SWITCH_NEAR)
    }
}
