package com.heytap.opluscarlink.carcontrol.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.heytap.opluscarlink.carcontrol.export.CarStateManager

/** A car's base status for the screens, from the status the app last received for it. */
class CarStatusService {
    /** The car's status data (null data when no status of the car is kept). */
    fun fetchCarFusionDataLiveData(carId: String): LiveData<CarStatusData?>? =
        MutableLiveData(CarStateManager.getInstance().getCarStatusCached(carId)?.let {
            CarStatusData(CarBaseStatusInfo(System.currentTimeMillis() - it.carStatusUpdateTime))
        })

    class CarStatusData(val carBaseStatusInfo: CarBaseStatusInfo?)

    /** timePassedALS: the milliseconds passed after the last status update. */
    class CarBaseStatusInfo(val timePassedALS: Long?)
}
