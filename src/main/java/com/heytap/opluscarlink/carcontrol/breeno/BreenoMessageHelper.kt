/*
 * Builds the JSON replies sent back to the voice assistant for car-control results, turning a
 * numeric result code into a spoken tip. getBreenoTipsByCode first looks in the shared
 * ErrorCodeManager map, loading it from the database when it is empty, and only if that gives no
 * tip does it map the code to a local string resource. Code 0 is resolved from the instruction in
 * orderInfo instead of the code alone. Each path ends in buildResponseJson, so the caller always
 * gets a serialized response, falling back to msg and then to a default string.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import android.content.Context
import com.google.gson.Gson
import com.heytap.opluscarlink.R
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.common.ErrorCode
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.utils.LogUtils2

object BreenoMessageHelper {
    /**
     * Serializes code, msg and data into one JSON string with Gson; the numeric code is written as
     * text, so 6010 becomes "6010", and data may be null.
     */
    fun buildResponseJson(code: Int, msg: String, data: String?): String {
        val response = Response(code.toString(), msg, ResponseData(data))
        // A new Gson instance is made on every call, so no serializer state is shared between
        // callers.
        val gson = Gson()
        return gson.toJson(response)
    }

    /**
     * Resolves the tip in three tiers: a non-empty database tip wins, then a local resource picked
     * by code, then msg, and finally a default string. The returned JSON always carries the
     * original msg alongside the chosen tip.
     */
    fun getBreenoTipsByCode(code: Int, context: Context, orderInfo: ControlInstruction?, msg: String): String {
        val manager = ErrorCodeManager.getInstance()
        // The empty check, the load and the lookup all run under manager.lock, so they see one
        // consistent map, and two callers cannot both start a load at the same time.
        val breenoTips: String = synchronized(manager.lock) {
            LogUtils2.logInfo(
                "ErrorCodeManager",
                "getBreenoMessageByCode code:$code message: ${manager.errorCodeMap[code]},map size=${manager.errorCodeMap.size}"
            )
            // The map is filled lazily here, so a call that finds it empty pays for a synchronous
            // database load while holding the lock.
            if (manager.errorCodeMap.isEmpty()) {
                manager.loadErrorCodeFromDbSync()
            }
            val errorCode: ErrorCode? = manager.errorCodeMap[code]
            if (errorCode != null) {
                // Prefers breenoTips and falls back to the general tips text when breenoTips is
                // empty; a code with no entry yields an empty string, which sends control on to
                // the resource table.
                errorCode.breenoTips.ifEmpty { errorCode.tips } ?: ""
            } else {
                ""
            }
        }

        // An early return means a tip from the database overrides the local resource table for the
        // same code.
        if (breenoTips.isNotEmpty()) {
            return buildResponseJson(code, msg, breenoTips)
        }

        // 解析code码
        val resourceId: Int? = when (code) {
            // Codes with no row below become null and later fall back to msg. Several codes share
            // one string, for example 5200 and 5201, 1003 and 1004, 1022 and 1045, or 22014
            // through 22017.
            6010 -> R.string.breeno_tips_code_os_not_support_car_control
            6009 -> R.string.breeno_tips_code_not_agree_user_statement
            5200 -> R.string.breeno_tips_code_err_no_car_bound
            5201 -> R.string.breeno_tips_code_err_no_car_bound
            6008 -> R.string.breeno_tips_code_err_network_disconnect_while_car_control
            1038 -> R.string.breeno_tips_code_err_low_power
            5500 -> R.string.breeno_tips_code_err_not_support_breeno_control
            1014 -> R.string.breeno_tips_code_err_command_not_support
            1032 -> R.string.breeno_tips_code_err_car_power_on
            1015 -> R.string.breeno_tips_code_err_car_engine_started
            999 -> R.string.breeno_tips_code_err_last_command_executing
            1023 -> R.string.breeno_tips_code_err_command_timeout
            1024 -> R.string.breeno_tips_code_err_car_response_timeout
            1004 -> R.string.breeno_tips_code_err_rebind
            1003 -> R.string.breeno_tips_code_err_rebind
            1020 -> R.string.breeno_tips_code_err_invalid_request_id
            1021 -> R.string.breeno_tips_code_err_executing_other_command
            2001 -> R.string.breeno_tips_code_err_command_execute_failed
            2011 -> R.string.breeno_tips_code_err_request_car_status_failed
            500 -> R.string.breeno_tips_code_err_server_exception

            10012 -> R.string.breeno_tips_code_start_ua
            5209, 5210 -> R.string.breeno_tips_code_teen_account_can_not_bind_car

            22013 -> R.string.control_result_msg_code_22013_error_ua_screen_locked
            22003 -> R.string.breeno_tips_code_22003_error_ua
            1100 -> R.string.breeno_tips_code_err_oplus_server_last_command_executing
            1235 -> R.string.breeno_tips_code_close_common
            1236 -> R.string.breeno_tips_code_open_common
            10013 -> R.string.breeno_tips_code_car_status_not_match
            10014 -> R.string.breeno_tips_code_get_status_from_phone

            1201 -> R.string.breeno_tips_code_clsoe_window
            1202 -> R.string.breeno_tips_code_open_window
            1203 -> R.string.breeno_tips_code_close_sunroof
            1204 -> R.string.breeno_tips_code_open_sunroof
            1205 -> R.string.breeno_tips_code_err_close_air_temp
            1206 -> R.string.breeno_tips_code_err_open_air_temp
            1233 -> R.string.breeno_tips_code_lock_car
            1234 -> R.string.breeno_tips_code_unlock_car
            2036 -> R.string.breeno_tips_code_err_someone_in_the_driver_seat
            1209 -> R.string.breeno_tips_trunk_not_close
            1210 -> R.string.breeno_tips_hood_not_close

            1030 -> R.string.breeno_tips_code_err_door_open
            1040 -> R.string.breeno_tips_code_err_key_in_car
            1036 -> R.string.breeno_tips_code_err_car_engine_closed
            1045 -> R.string.breeno_tips_code_err_engine_state_started
            1055 -> R.string.breeno_tips_code_err_car_long_time_not_start
            1039 -> R.string.breeno_tips_code_err_door_hood_trunk_not_closed
            1043 -> R.string.breeno_tips_code_err_not_in_p_gear
            1046 -> R.string.breeno_tips_code_err_handbrake_released
            1047 -> R.string.breeno_tips_code_err_low_oil_level
            1022 -> R.string.breeno_tips_code_err_engine_state_started
            1054 -> R.string.breeno_tips_code_err_car_state_unlocked
            1063 ->R.string.breeno_tips_code_err_car_window_not_supported

            10015 -> R.string.breeno_tips_code_close_ac_and_dog_mode
            10016 -> R.string.breeno_tips_code_close_ac_and_temp_keep_mode
            10017 -> R.string.breeno_tips_code_close_ac_and_camp_mode

            10018 -> R.string.breeno_tips_code_not_support
            22014 -> R.string.control_result_msg_nothing
            22015 -> R.string.control_result_msg_nothing
            22016 -> R.string.control_result_msg_nothing
            22017 -> R.string.control_result_msg_nothing
            10019 -> R.string.breeno_tips_code_front_trunk_opened
            10020 -> R.string.breeno_tips_code_back_trunk_opened
            10021 -> R.string.breeno_tips_code_config_phone_key_front_trunk
            10022 -> R.string.breeno_tips_code_config_phone_key_back_trunk
            10023 -> R.string.breeno_tips_code_repairing_mode
            10024 -> R.string.breeno_tips_code_not_parkede

            10025 -> R.string.breeno_tips_code_opened
            10026 -> R.string.breeno_tips_code_open
            10027 -> R.string.breeno_tips_code_disable_command
            10028 -> R.string.breeno_tips_code_charging_mode
            10029 -> R.string.breeno_tips_code_charging_port_is_open
            // Code 0 does not name a message by itself, so the tip is chosen from the instruction
            // and its value; if orderInfo is null, the generic code-0 string is used.
            0 -> {
                val stringRes = orderInfo?.let {
                    when {
                        // For each instruction, only the exact value "OPEN" picks the open-side
                        // string; any other value, including null or lowercase "open", picks the
                        // close-side string.
                        it.instruction == InstructionType.SUNROOF.instructionName -> {
                            //打开
                            if (it.instructionValue == "OPEN") {
                                R.string.breeno_tips_code_open_sunroof
                            } else {
                                //关闭
                                R.string.breeno_tips_code_close_sunroof
                            }
                        }

                        it.instruction == InstructionType.AC_TEMP.instructionName -> {
                            //打开
                            if (it.instructionValue == "OPEN") {
                                R.string.breeno_tips_code_err_open_air_temp
                            } else {
                                //关闭
                                R.string.breeno_tips_code_err_close_air_temp
                            }
                        }

                        it.instruction == InstructionType.ALL_WINDOW.instructionName -> {
                            //打开
                            if (it.instructionValue == "OPEN") {
                                R.string.breeno_tips_code_open_window
                            } else {
                                //关闭
                                R.string.breeno_tips_code_clsoe_window
                            }
                        }

                        it.instruction == InstructionType.LOCK_CAR.instructionName -> {
                            // 锁车指令的OPEN表示上锁
                            if (it.instructionValue == "OPEN") {
                                R.string.breeno_tips_code_lock_car
                            } else {
                                R.string.breeno_tips_code_unlock_car
                            }
                        }

                        // Both door instructions map OPEN to the unlock tip and anything else to
                        // the lock tip, which is the reverse of the LOCK_CAR mapping above.
                        it.instruction == InstructionType.CAR_DOOR.instructionName ||
                                it.instruction == InstructionType.CAR_DOOR_BLUETOOTH.instructionName -> {
                            //打开
                            if (it.instructionValue == "OPEN") {
                                R.string.breeno_tips_code_unlock_car
                            } else {
                                //关闭
                                R.string.breeno_tips_code_lock_car
                            }
                        }

                        else -> {
                            // Instructions not listed here still get the generic code-0 string
                            // rather than null, so code 0 never falls through to msg.
                            R.string.breeno_tips_code_0
                        }
                    }
                } ?: R.string.breeno_tips_code_0
                stringRes
            }

            else -> null
        }

        // Only a matched code reads a resource; a null resourceId keeps the caller's msg. For
        // example, an unlisted code 7777 with msg "busy" returns "busy" as the tip.
        val tips = resourceId?.let {
            context.getString(it).apply {
                LogUtils2.logDebugLong("ControlResult", "getResourceIdByCode:$this")
            }
        } ?: msg
        // An empty tip is never sent: an unlisted code with an empty msg gets the default error
        // string instead.
        return if (tips.isNotEmpty()) {
            buildResponseJson(code, msg, tips)
        } else {
            buildResponseJson(code, msg, context.getString(R.string.breeno_tips_code_err_default))
        }
    }
}
