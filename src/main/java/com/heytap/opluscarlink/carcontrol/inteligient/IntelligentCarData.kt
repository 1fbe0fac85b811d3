/*
 * Holds card state and serialises it with toJson into one of two shapes. The abnormal shape
 * carries a title, info and a fixed bindCar action. The normal shape carries temperatures, status,
 * instructions, and a background image chosen from status, dark mode and acTempType.
 */
package com.heytap.opluscarlink.carcontrol.inteligient

import app.CarStatusUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import org.json.JSONObject

internal data class IntelligentCarData(
    val isAbnormalView: Boolean = false,
    val abnormalSubTitle: String = "",
    val abnormalSubInfo: String = "",
    val buttonAction: String = "",
    val description: String = "",
    val model: String = "",

    val outsideTemperature: Int = ERROR_TEMPERATURE,
    val insideTemperature: Int = ERROR_TEMPERATURE,
    val status: Int = 0,
    val instruction: String = "",
    val instructionUrl: String? = "",
    val backgroundImage: String = "",
    val acTempType: Int = 0,

    val isDarkMode: Boolean = false
) {
    companion object {
        // 温度异常值
        const val ERROR_TEMPERATURE = -999
    }

    enum class AbnormalAction(val action: String) {
        BIND_CAR("bindCar")
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            if (isAbnormalView) {
                put("isAbnormalView", true)
                put("abnormalSubTitle", abnormalSubTitle)
                put("abnormalSubInfo", abnormalSubInfo)
                put("buttonAction", AbnormalAction.BIND_CAR.action)
            } else {
                put("isAbnormalView", false)
                put("outsideTemperature", outsideTemperature)
                put("insideTemperature", insideTemperature)
                // This local shadows the isDarkMode property. The theme is read from the
                // application context on every toJson call, and that value both picks the
                // background and fills the isDarkMode key.
                val isDarkMode = AppUtils.isDarkMode(CarStatusUtils.applicationContext)
                put("status", status)
                put("instruction", instruction)
                // A null or empty URL leaves the key out instead of writing an empty string.
                if (!instructionUrl.isNullOrEmpty()) {
                    put("instructionUrl", instructionUrl)
                }
                // Status 1 or 3 selects an acTemp image, plain for acTempType 0 and warm for any
                // other value. For example, status 3 in dark mode with acTempType 2 gives
                // acTemp_black_warm.webp. All other statuses get a plain background.
                if (status == 1 || status == 3) {
                    if (isDarkMode) {
                        if (acTempType == 0) {
                            put("backgroundImage", "/pages/control/res/acTemp_black.webp")
                        } else {
                            put("backgroundImage", "/pages/control/res/acTemp_black_warm.webp")
                        }
                    } else {
                        if (acTempType == 0) {
                            put("backgroundImage", "/pages/control/res/acTemp_white.webp")
                        } else {
                            put("backgroundImage", "/pages/control/res/acTemp_white_warm.webp")
                        }
                    }
                } else {
                    if (isDarkMode) {
                        put("backgroundImage", "/pages/control//res/background_black.png")
                    } else {
                        put("backgroundImage", "/pages/control/res/background_white.png")
                    }
                }
                put("isDarkMode", isDarkMode)
                put("acTempType", acTempType)
                put("description", description)
                put("model", model)
            }
        }
    }
}
