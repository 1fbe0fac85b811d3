/*
 * Saves the current car's id, or else the first cached car's id, on the main dispatcher; an empty
 * cache does nothing.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.utils.CarActivityUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CarInfoProcessor.initSp() {
    val carInfo = getCurrentCar() ?: cachedCarInfoList.firstOrNull()
    carInfo?.let {
        withContext(Dispatchers.Main) {
            CarActivityUtils.setCurrentCarId(it.carId)
        }
    }
}
