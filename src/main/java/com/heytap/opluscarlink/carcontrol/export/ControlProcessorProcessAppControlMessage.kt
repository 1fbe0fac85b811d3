/*
 * Parses the message's data string as VerifyData and hands it to VerifyManager, with the route
 * chosen by device. A non-watch device either starts verification directly or shows the verify UI.
 * A watch device instead gets a VerifyRequest notification. Parse and dispatch failures are caught
 * and logged, so the caller never sees them.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.VerifyData
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.utils.LogUtils2

// 功能：处理应用控制消息，如验证码检查等。
internal fun processAppControlMessage(
    device: String,
    message: ControlMessage,
    carInfo: CarInfo,
    source: CommandSource,
) {
    try {
        val gson = Gson()
        // The cast throws ClassCastException when data is not a String, and the catch below logs
        // it.
        val verifyData =
            gson.fromJson(message.data as String, VerifyData::class.java)

        if (device != "WATCH") {
            // A direct start needs both a non-blank verifyUrl and type "3". For example, type "3"
            // with a blank URL falls through to showVerifyUi.
            if (verifyData.verifyUrl.isNullOrBlank().not() && verifyData.type == "3") {
                VerifyManager.instance.handleVerifyStart(
                    carInfo.companyId,
                    verifyData, source
                )
            } else {
                VerifyManager.instance.showVerifyUi(
                    carInfo.companyId,
                    verifyData, source
                )
            }
        } else {
            val verifyRequest = VerifyRequest(
                carInfo.companyId, verifyData, source, true
            )
            VerifyManager.instance.notifyVerifyRequest(verifyRequest)
        }
    } catch (e: Exception) {
        LogUtils2.logErrorWithTag("ControlProcessor", "verify message process error! ${e.message}")
    }
}
