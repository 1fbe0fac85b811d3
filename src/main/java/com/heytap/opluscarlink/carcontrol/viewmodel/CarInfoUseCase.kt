/*
 * Wraps a car repository to load cars and observe their status, and exposes blocking calls for
 * cloud config and for saving car lists.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import app.carinfo.CarRepository
import com.oplus.carlink.domain.entity.control.CarInfo

import kotlinx.coroutines.runBlocking

/**
 * 业务相关
 * @param repository CarRepository
 */
class CarInfoUseCase(val repository: CarRepository) {

    /**
     * Cars whose carId is null or empty are dropped.
     */
    suspend fun getCarInfoList() = repository.loadCars().filter { !it.carId.isNullOrEmpty() }

    suspend fun getCarStatusFlow(carInfo: CarInfo) = repository.observeCarStatus(carInfo)

    /**
     * runBlocking blocks the caller until the body finishes.
     */
    fun getCloudConfig(carInfo: CarInfo) = runBlocking { getCloudConfigBody(carInfo) }

    fun saveOrUploadCarInfoList(carInfoList: List<CarInfo>) = runBlocking {
        saveOrUploadCarInfoListBody(carInfoList)
    }

}
