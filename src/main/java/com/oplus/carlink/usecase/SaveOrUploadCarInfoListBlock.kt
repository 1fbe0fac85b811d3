/*
 * Suspend callable that hands its captured car list to the port and returns the port's Boolean.
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.domain.entity.control.CarInfo

class SaveOrUploadCarInfoListBlock(
    private val useCase: CarInfoUseCase,
    private val carInfoList: List<CarInfo>
) {

    suspend operator fun invoke(): Boolean {
        return useCase.carInfoPort.saveOrUploadCarInfoList(carInfoList)
    }

}
