/*
 * A file-private function object that builds a new CarFusionDataUseCase over
 * CarFusionDataManager.instance on every invocation.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager

private object CarFusionDataUseCaseFactory : () -> CarFusionDataUseCase {
    override fun invoke(): CarFusionDataUseCase {
        return CarFusionDataUseCase(CarFusionDataManager.instance)
    }

}
