package com.oplus.carlink.utils

import android.content.Context
import app.CarStatusUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Where the current car-binding / auth flow was started from (0 none, 1 home page, 2 and 3 the
 * control detail page, 4 the SDK deeplink), the digital key id it serves, and the current car.
 */
object CarActivityUtils {

    private const val TAG = "CarActivityUtils"
    private const val SP_NAME = "sp_control"
    private const val KEY_FROM_ORIGIN = "auth_from_origin"
    private const val KEY_WELVOFEN_ID = "auth_welvofen_id"
    private const val KEY_CURRENT_CAR_ID = "current_car_id"

    interface CarListener {
        fun onCurrentCarChange(lastCarId: String, currentCarId: String)
    }

    private val carListeners = CopyOnWriteArrayList<CarListener>()

    @JvmStatic
    fun setFromOrigin(origin: Int, context: Context) {
        LogUtils2.logDebugLong(TAG, "setFromOrigin: $origin")
        SpUtils.putInt(context.applicationContext, origin, SP_NAME, KEY_FROM_ORIGIN)
    }

    @JvmStatic
    fun getFromOrigin(): Int =
        SpUtils.getInt(CarStatusUtils.applicationContext, 0, SP_NAME, KEY_FROM_ORIGIN)

    @JvmStatic
    fun setWelvoFenId(context: Context, welvoFenId: String?) {
        SpUtils.putString(context.applicationContext, SP_NAME, KEY_WELVOFEN_ID, welvoFenId)
    }

    @JvmStatic
    fun getWelvoFenId(context: Context): String =
        SpUtils.getString(context.applicationContext, SP_NAME, KEY_WELVOFEN_ID, "") ?: ""

    @JvmStatic
    fun getCurrentCarId(): String =
        SpUtils.getString(CarStatusUtils.applicationContext, SP_NAME, KEY_CURRENT_CAR_ID, "") ?: ""

    /** Saves the current car and tells the listeners when it changed. */
    @JvmStatic
    fun setCurrentCarId(carId: String) {
        val lastCarId = getCurrentCarId()
        SpUtils.putString(CarStatusUtils.applicationContext, SP_NAME, KEY_CURRENT_CAR_ID, carId)
        if (lastCarId != carId) {
            carListeners.forEach { it.onCurrentCarChange(lastCarId, carId) }
        }
    }

    /** The cars saved in preferences: the current one, if any. */
    @JvmStatic
    fun getSavedCarList(): List<String> = getCurrentCarId().let { if (it.isEmpty()) emptyList() else listOf(it) }

    @JvmStatic
    fun validateCarId(carId: String?) {
        if (carId.isNullOrEmpty()) {
            LogUtils2.logWarning(TAG, "carId is empty")
        }
    }

    @JvmStatic
    fun registerCarListener(listener: CarListener) {
        carListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregisterCarListener(listener: CarListener) {
        carListeners.remove(listener)
    }
}
