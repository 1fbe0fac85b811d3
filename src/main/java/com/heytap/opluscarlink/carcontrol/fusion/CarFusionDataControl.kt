/*
 * Holds the observer lists and the Gson instance that the fusion call handlers share. On
 * construction it registers three handlers with the CarControlManager singleton, each under its
 * own call name and each built with this instance.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.google.gson.Gson
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import java.util.concurrent.CopyOnWriteArrayList

class CarFusionDataControl {
    internal val statusChangeListeners =
        ArrayList<(Int, FlagValue<FusionFlag>, ConnectionStatus) -> Unit>()
    internal val dataObservers = CopyOnWriteArrayList<CarFusionDataManager.CarFusionDataListener>()

    /**
     * CarFusionDeletedHandler loops over these observers. A CopyOnWriteArrayList iterates over a
     * snapshot, so observers can be added or removed while a notification is running.
     */
    internal val fusionDataObservers =
        CopyOnWriteArrayList<(CarFusionData) -> Unit>()
    internal val gson = Gson()

    /**
     * The handlers read these lists and this Gson through the instance passed to them.
     */
    init {
        // 注册回调处理
        CarControlManager.getInstance().register(
            "CarFusionDataManager.notifyStatusChanges", NotifyStatusChangesHandler(this)
        )
        CarControlManager.getInstance().register(
            "CarFusionDataManager.notifyCarFusionDataChange",
            NotifyCarFusionDataChangeHandler(this)
        )
        CarControlManager.getInstance().register(
            "CarFusionDataManager.notify_car_fusion_deleted",
            CarFusionDeletedHandler(this)
        )
    }
}
