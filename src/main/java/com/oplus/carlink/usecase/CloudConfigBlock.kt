/*
 * Suspend callable that fetches cloud config for its captured car through the use case's port.
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.domain.entity.control.CarInfo

class CloudConfigBlock(private val useCase: CarInfoUseCase, private val carInfo: CarInfo) {
    suspend operator fun invoke(): CarInfo {
        return useCase.carInfoPort.getCloudConfig(carInfo)
    }
}
