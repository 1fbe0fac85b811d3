/*
 * Each invoke builds a new CarFusionDataUseCase around the shared CarFusionDataManager.instance,
 * so callers get separate use cases over one manager.
 */
package com.heytap.opluscarlink.ocar

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarFusionDataUseCase

/**
 * 注入车辆数据使用类
 */
object CarFusionDataUseCaseFactory: () -> CarFusionDataUseCase {
    override fun invoke(): CarFusionDataUseCase {
        return CarFusionDataUseCase(CarFusionDataManager.instance)
    }
}
