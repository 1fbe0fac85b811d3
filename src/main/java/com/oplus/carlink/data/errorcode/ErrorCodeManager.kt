/*
 * Turns integer error codes into user-facing message strings, using an in-memory map of ErrorCode
 * entries keyed by code. The map is filled from a database repository and refreshed from an HTTPS
 * repository. loadErrorCode starts an IO coroutine that reads the database first and asks the
 * network only if the map is still empty; forceUpdateErrorCode always goes to the network. Network
 * results replace the whole map and are passed to the database repository through checkErrorCodes.
 * getMessageByCode reads the map under lock, reloads synchronously from the database cache when
 * the map is empty, and falls back to built-in string resources when no non-empty tips exist.
 */
package com.oplus.carlink.data.errorcode

import app.CarStatusUtils
import app.carinfo.ErrorCodeRepository
import app.carinfo.ErrorMessageProvider
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.domain.entity.common.ErrorCode
import com.oplus.carlink.domain.entity.request.DataRequestType
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A single shared instance comes from getInstance, and all callers see the same map through it.
 */
class ErrorCodeManager : ErrorMessageProvider {
    /**
     * May be null; every database read below then yields an empty list instead of failing.
     */
    private val dbDataSource = ErrorCodeRepositoryFactory.createErrorCodeRepository(DataRequestType.DATABASE)
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Guards assignments to errorCodeMap and the lookup in getMessageByCode. It is also held while
     * coroutines are launched, but their bodies run after the lock is released, so it does not
     * serialize the fetches themselves.
     */
    internal val lock: Any = Any()

    companion object {
        private const val TAG = "ErrorCodeManager"

        // lazy uses synchronized initialization by default, so concurrent first calls to
        // getInstance still create exactly one instance.
        private val instanceHolder: Lazy<ErrorCodeManager> = lazy { ErrorCodeManager() }

        fun getInstance(): ErrorCodeManager {
            return instanceHolder.value
        }
    }

    /**
     * Always replaced as a whole and never mutated in place. Volatile makes a new map visible to
     * the checks and log lines that read it outside lock.
     */
    @Volatile
    internal var errorCodeMap: Map<Int, ErrorCode> = emptyMap()

    /**
     * Uses double-checked loading. There is a quick return if the map is already filled, the
     * suspend fetch runs outside the lock (it cannot suspend inside synchronized), and the map is
     * checked again under the lock before assigning.
     */
    private suspend fun loadErrorCodeFromDB() {
        try {
            if (errorCodeMap.isNotEmpty()) {
                return
            }
            val errorCodeFromLocal = dbDataSource?.fetchErrorCodes() ?: emptyList()
            synchronized(lock) {
                // Re-checked because a network fetch may have filled the map while the database
                // read was suspended; older database data must not overwrite it.
                if (errorCodeMap.isEmpty()) {
                    // On duplicate codes associateBy keeps the last entry, e.g. two rows with code
                    // 1000 leave only the later one.
                    errorCodeMap = errorCodeFromLocal.associateBy({ it.code }, { it })
                }
            }
        } catch (e: Exception) {
            // Failures are only logged and the map keeps its previous value; loadErrorCode then
            // sees it empty and moves on to the network fetch.
            LogUtils2.logErrorWithTag(TAG, "load errorCode from db error, " + e.message)
        }
    }

    /**
     * Gets the list from the HTTPS repository and, when it is non-null, makes it the current map
     * and hands it to the database repository.
     */
    private suspend fun fetchErrorCode() {
        // No network request is made until the user statement is accepted; the map is left
        // unchanged.
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            LogUtils2.logInfo(TAG, "Not agree user statement")
            return
        }
        try {
            val httpsDataSource: ErrorCodeRepository? =
                ErrorCodeRepositoryFactory.createErrorCodeRepository(DataRequestType.HTTPS)
            val errorCodeListFromHttp: List<ErrorCode>? = httpsDataSource?.fetchErrorCodes()
            // Only a null result is rejected. An empty list passes and replaces the map with an
            // empty map.
            if (errorCodeListFromHttp != null) {
                synchronized(lock) {
                    // Unlike the database path, this assigns unconditionally, so network data
                    // always wins over whatever is loaded.
                    errorCodeMap = errorCodeListFromHttp.associateBy({ data -> data.code }, { data -> data })
                }
                // Runs after the lock is released, so readers may already see the new map before
                // the database repository receives the list.
                dbDataSource?.checkErrorCodes(errorCodeListFromHttp)
            } else {
                LogUtils2.logWarning(TAG, "errorCodeListFromHttp is null")
            }
            LogUtils2.logDebugLong(
                TAG,
                "current errorCode map: size=" + errorCodeMap.size
            )
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "load errorCode error, " + e.message)
        }
    }

    /**
     * Returns at once; the fetch runs later on the IO dispatcher in a new scope that no caller can
     * cancel.
     */
    fun forceUpdateErrorCode() {
        synchronized(lock) {
            LogUtils2.logDebugLong(TAG, "forceUpdateErrorCode")
            CoroutineScope(ioDispatcher).launch {
                fetchErrorCode()
            }
        }
    }

    /**
     * Looks up the configured tips for a code, reloading from the database cache first if the map
     * is empty, and otherwise resolves a built-in string resource.
     */
    override fun getMessageByCode(code: Int): String {
        synchronized(lock) {
            // Read before any reload, so the log can show null and size 0 even when the reload
            // below finds the code.
            val message = errorCodeMap[code]
            val size = errorCodeMap.size;
            LogUtils2.logInfo(
                TAG,
                "getMessageByCode code:$code message: $message,map size=$size"
            )
            // Runs on the calling thread while holding lock, so other callers of getMessageByCode
            // wait for the database read to finish.
            if (errorCodeMap.isEmpty()) {
                loadErrorCodeFromDbSync()
            }
            // Null and empty tips both fall through. E.g. code 1000 stored with tips "" gives null
            // from takeIf, so the built-in control_result_msg_code_1000_unknown_error string is
            // returned.
            return errorCodeMap[code]?.tips.takeIf { !it.isNullOrEmpty() } ?: run {
                // No configured tips: fall back to the built-in message for the code
                val context = CarStatusUtils.applicationContext
                LogUtils2.logDebugLong("ControlResponseMessage", "getControlMessageByCode:$code")
                // Several codes share one resource (22101 and 22200, 22000/22006/22007,
                // 22009/22010, 22012/22013). Any code not listed, e.g. 12345, ends in
                // R.string.unknown_error.
                val resId = when (code) {
                    999 -> R.string.control_result_msg_code_999_err_last_command_executing
                    1000 -> R.string.control_result_msg_code_1000_unknown_error
                    1014 -> R.string.control_result_msg_code_1014_err_command_not_support
                    1015 -> R.string.the_vehicle_has_been_started_and_the_bluetooth_car_control_is_temporarily_unavailable
                    1054 -> R.string.control_result_msg_code_1054_err_car_state_unlocked
                    1055 -> R.string.control_result_msg_code_1055_err_car_long_time_not_start
                    2004 -> R.string.control_result_msg_code_2004_err_get_car_image_failed
                    2005 -> R.string.control_result_msg_code_2005_err_set_charging_value_failed
                    2011 -> R.string.control_result_msg_code_2011_err_request_car_status_failed
                    2012 -> R.string.control_result_msg_code_2012_err_request_info_failed
                    2025 -> R.string.control_result_msg_code_2025_err_get_daily_energy_consumption
                    2026 -> R.string.control_result_msg_code_2026_err_get_monthly_energy_consumption_page
                    2033 -> R.string.control_result_msg_code_2033_err_current_mileage_invalid
                    2034 -> R.string.control_result_msg_code_2034_err_get_current_mileage
                    2036 -> R.string.control_result_msg_code_2036_err_someone_in_the_driver_seat
                    2037 -> R.string.the_remote_is_not_connected_the_car_control_function_is_not_available
                    5000 -> R.string.control_result_msg_code_5000_common_unknown_error
                    5001 -> R.string.control_result_msg_code_5001_car_status_not_match
                    5200 -> R.string.control_result_msg_code_5200_fail_no_car_binded
                    5201 -> R.string.control_result_msg_code_5201_fail_other_device_already_bind_the_car
                    22100 -> R.string.control_result_msg_code_22100_error_dkf_unknown_code
                    22101, 22200 -> R.string.connecting
                    22201 -> R.string.refreshing
                    -2 -> R.string.control_result_deeplink_code
                    400 -> R.string.control_result_msg_code_400_fail_invalid_para
                    500 -> R.string.control_result_msg_code_500_err_server_internal_error
                    1030 -> R.string.control_result_msg_code_1030_err_door_open
                    1032 -> R.string.control_result_msg_code_1032_err_car_power_on
                    1036 -> R.string.control_result_msg_code_1036_err_car_engine_closed
                    1043 -> R.string.control_result_msg_code_1043_err_not_in_p_gear
                    1063 -> R.string.control_result_msg_code_1063_err_car_window_not_supported
                    1100 -> R.string.control_result_msg_code_1100_err_oplus_server_last_command_executing
                    1231 -> R.string.control_result_msg_code_1231_active_car_failed
                    2001 -> R.string.control_result_msg_code_2001_err_command_execute_failed
                    2028 -> R.string.control_result_msg_code_2028_err_get_car_info
                    2030 -> R.string.control_result_msg_code_2030_err_car_maintenance_info_invalid
                    5210 -> R.string.teen_account_can_not_bind_car
                    5300 -> R.string.control_result_msg_code_5300_add_car_fail_cloud_not_null
                    5400 -> R.string.control_result_msg_code_5400_add_car_fail_duplicate_carid
                    5500 -> R.string.control_result_msg_code_5500_err_not_support_breeno_control
                    6008 -> R.string.control_result_msg_code_6008_network_disconnected_while_car_control
                    22206 -> R.string.control_result_msg_code_22018_error_statement_not_agree
                    22209 -> R.string.control_result_msg_code_22209_ble_disabled
                    10013 -> R.string.control_result_msg_code_10013_car_status_not_match
                    10014 -> R.string.control_result_msg_code_10014_get_status_from_phone
                    10015 -> R.string.control_result_msg_code_10015_close_ac_and_dog_mode
                    10016 -> R.string.control_result_msg_code_10016_close_ac_and_temp_keep_mode
                    10017 -> R.string.control_result_msg_code_10017_close_ac_and_camp_mode
                    10018 -> R.string.control_result_msg_code_10018_not_support
                    10019 -> R.string.control_result_msg_code_10019_front_trunk_opened
                    10020 -> R.string.control_result_msg_code_10020_back_trunk_opened
                    10021 -> R.string.control_result_msg_code_10021_config_phone_key_front_trunk
                    10022 -> R.string.control_result_msg_code_10022_config_phone_key_back_trunk
                    10023 -> R.string.control_result_msg_code_10023_repairing_mode
                    10024 -> R.string.control_result_msg_code_10024_not_parkede
                    10025 -> R.string.control_result_msg_code_10025_opened
                    10026 -> R.string.control_result_msg_code_10026_code_open
                    10027 -> R.string.control_result_msg_code_10027_disable_command
                    10028 -> R.string.control_result_msg_code_10028_charging_mode
                    10029 -> R.string.control_result_msg_code_10029_charging_port_is_open
                    22000, 22006, 22007 -> R.string.bluetooth_is_not_connected_please_approach_the_vehicle
                    22001 -> R.string.control_result_msg_code_22001_error_key_id_invalid
                    22002 -> R.string.control_result_msg_code_22002_error_not_support_ccc
                    22003 -> R.string.control_result_msg_code_22003_error_ua
                    22004 -> R.string.bluetooth_is_not_turned_on_car_control_function_is_not_available
                    22005 -> R.string.bluetooth_not_paired
                    22008 -> R.string.the_car_key_has_been_deleted_and_the_car_control_function_is_unavailable
                    22009, 22010 -> R.string.the_car_key_is_reported_as_lost_and_the_car_control_function_is_unavailable
                    22011 -> R.string.control_result_msg_code_22011_error_bluetooth_unauthorized
                    22012, 22013 -> R.string.the_bluetooth_permission_is_disabled_and_the_car_control_function_is_unavailable
                    22018 -> R.string.control_result_msg_code_22018_error_statement_not_agree
                    22019 -> R.string.control_result_msg_code_22019_error_location_permission_denied
                    22020 -> R.string.pairing_failed_please_try_again
                    22021 -> R.string.pairing
                    1201 -> R.string.control_result_msg_code_1201_err_window_state_closed
                    1202 -> R.string.control_result_msg_code_1202_err_window_state_open
                    1203 -> R.string.control_result_msg_code_1203_err_sunroof_closed
                    1204 -> R.string.control_result_msg_code_1204_err_sunroof_open
                    1205 -> R.string.control_result_msg_code_1205_err_ac_closed
                    1206 -> R.string.control_result_msg_code_1206_err_ac_open
                    1207 -> R.string.control_result_msg_code_1207_err_engine_closed
                    1208 -> R.string.control_result_msg_code_1208_err_engine_started
                    1209 -> R.string.control_result_msg_code_1209_err_trunk_not_closed
                    1210 -> R.string.control_result_msg_code_1210_err_hood_not_closed
                    2017 -> R.string.control_result_msg_code_2017_err_get_tyre_status
                    2018 -> R.string.control_result_msg_code_2018_err_get_tyre_setting
                    2019 -> R.string.control_result_msg_code_2019_err_get_total_energy_consumption
                    2020 -> R.string.control_result_msg_code_2020_err_get_energy_consumption_page
                    2021 -> R.string.control_result_msg_code_2021_err_get_monthly_energy_consumption
                    2022 -> R.string.control_result_msg_code_2022_err_take_parking_picture
                    6001 -> R.string.control_result_msg_code_6001_app_already_uninstall
                    6002 -> R.string.control_result_msg_code_6002_get_ap_id_exception
                    6003 -> R.string.no_network_connection_data_acquisition_failed
                    6004 -> R.string.control_result_msg_code_6004_network_timeout
                    6005 -> R.string.control_result_msg_code_6005_app_account_expired
                    6006 -> R.string.control_result_msg_code_6006_verify_user_action_cancel
                    10001 -> R.string.control_result_msg_code_10001_retry_refresh_token_failed
                    10002 -> R.string.phone_account_is_not_logged_in
                    10003 -> R.string.control_result_msg_code_10003_timeout_get_token
                    10004 -> R.string.control_result_msg_code_10004_timeout_refresh_token
                    1002 -> R.string.control_result_msg_code_1002_err_invalid_timestamp
                    1003 -> R.string.control_result_msg_code_1003_fail_oplus_token_expired
                    1004 -> R.string.control_result_msg_code_1004_fail_car_token_expired
                    1005 -> R.string.control_result_msg_code_1005_fail_signature_verify
                    1020 -> R.string.control_result_msg_code_1020_err_invalid_request_id
                    1021 -> R.string.control_result_msg_code_1021_err_executing_other_command
                    1022 -> R.string.control_result_msg_code_1022_err_car_running
                    1023 -> R.string.control_result_msg_code_1023_err_command_timeout
                    1024 -> R.string.control_result_msg_code_1024_err_car_response_timeout
                    1038 -> R.string.control_result_msg_code_1038_err_low_power
                    1039 -> R.string.control_result_msg_code_1039_err_door_hood_trunk_not_closed
                    1040 -> R.string.control_result_msg_code_1040_err_key_in_car
                    1045 -> R.string.control_result_msg_code_1045_err_engine_state_started
                    1046 -> R.string.control_result_msg_code_1046_err_handbrake_released
                    1047 -> R.string.control_result_msg_code_1047_err_low_oil_level
                    else -> R.string.unknown_error
                }
                // Resolved through the application context, so the text follows the app's current
                // locale and configuration.
                context.getString(resId)
            }
        }
    }

    /**
     * Starts the normal startup load: database first, then the network only when the database
     * supplied nothing.
     */
    fun loadErrorCode() {
        synchronized(lock) {
            LogUtils2.logInfo(TAG, "loadErrorCode()")
            CoroutineScope(ioDispatcher).launch {
                // Suspends until the database step finishes, so the isEmpty check below sees its
                // result.
                loadErrorCodeFromDB()
                LogUtils2.logInfo(TAG, "loadErrorCodeFromDB  errorCodeMap size=" + errorCodeMap.size)
                if (errorCodeMap.isEmpty()) {
                    // Also runs when the database read failed, since a failure leaves the map
                    // empty; it still needs the accepted user statement.
                    fetchErrorCode()
                }
            }
        }
    }

    /**
     * Reads the cached database entries without suspending and assigns without taking lock itself.
     * The only call shown, in getMessageByCode, already holds lock around it.
     */
    internal fun loadErrorCodeFromDbSync() {
        try {
            // Start time for the duration written to the log below.
            val oldMs = System.currentTimeMillis()

            /**
             * 同步获取db数据
             */
            val errorCodeFromLocal = dbDataSource?.cachedErrorCodes()?: emptyList()
            // Replaces the map even with an empty list. An empty cache keeps the map empty, so
            // every later getMessageByCode repeats this reload until something fills it.
            errorCodeMap = errorCodeFromLocal.associateBy({ it.code }, { it })
            LogUtils2.logDebugLong(
                TAG, "synLoadErrorCodeFromDB" +
                        " time:${System.currentTimeMillis() - oldMs}, errorCodeMap size=" + errorCodeMap.size
            )
        } catch (e: Exception) {
            // Failures are only logged; the map keeps its previous value and getMessageByCode
            // falls back to the built-in strings.
            LogUtils2.logErrorWithTag(TAG, "load errorCode from db error, " + e.message)
        }
    }

}
