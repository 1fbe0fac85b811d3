package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.heytap.opluscarlink.carcontrol.viewmodel.CarSkillSortDeleter
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult

class CarInfoProcessor {
    /**
     * Implements the function type so it can be passed where a () -> CarSkillSortDeleter is
     * expected; every call builds a new deleter.
     */
    object CarSkillSortDeleterFactory : () -> CarSkillSortDeleter {
        override fun invoke(): CarSkillSortDeleter {
            val carSkillSortRepository: CarSkillSortRepository = CarSkillSortRepository.getInstance()
            return CarSkillSortDeleter(carSkillSortRepository)
        }
    }

    // Removes a cloud-bound car from the local store, reloads the list and reports the unbind.
    private inner class DeleteCloudCarUpdate(private val carInfo: CarInfo, private val responseCode: Int, private val carInfoUseCase: CarInfoUseCase) {
        suspend fun execute() {
            val carId: String = this.carInfo.carId
            this.carInfoUseCase.repository.deleteCarById(carId)
            // Reload only after the row is deleted, so the list no longer holds this car before
            // the first one is made current.
            this@CarInfoProcessor.loadCarInfoFromDb()
            this@CarInfoProcessor.setFirstCarToCurrentCar()
            // Unbind is reported last, once the store and the current car are already updated.
            this@CarInfoProcessor.carStateManager.onCarUnbind(this.responseCode, this.carInfo.companyId, this.carInfo.carId)
        }
    }

    private inner class DeleteAssociatedCarUpdate(private val pair: Pair<List<CarInfo>, CarInfo>) {
        suspend fun execute() {
            // Only the list in pair.first is saved and dispatched, with code 0; the result wraps a
            // copy of that list.
            this@CarInfoProcessor.saveOrUpdateCarInfoIntoDb(this.pair.first)
            this@CarInfoProcessor.dispatchCarInfoChangedEvent(0, CarInfoResult(ArrayList(this.pair.first), false), null)
        }
    }

    // Same as the cloud case, but the fusion data and device info of the car are dropped first.
    private inner class DeleteAppCarUpdate(private val carInfo: CarInfo, private val responseCode: Int, private val carInfoUseCase: CarInfoUseCase) {
        suspend fun execute() {
            CarFusionDataManager.deleteByCarInfo(this.carInfo)
            this@CarInfoProcessor.removeDeviceInfo(this.carInfo)
            val carId: String = this.carInfo.carId
            this.carInfoUseCase.repository.deleteCarById(carId)
            this@CarInfoProcessor.loadCarInfoFromDb()
            this@CarInfoProcessor.setFirstCarToCurrentCar()
            this@CarInfoProcessor.carStateManager.onCarUnbind(this.responseCode, this.carInfo.companyId, this.carInfo.carId)
        }
    }

    /**
     * Same steps as DeleteAssociatedCarUpdate.
     */
    private inner class AssociateCarUpdate(private val pair: Pair<List<CarInfo>, CarInfo>) {
        suspend fun execute() {
            this@CarInfoProcessor.saveOrUpdateCarInfoIntoDb(this.pair.first)
            this@CarInfoProcessor.dispatchCarInfoChangedEvent(0, CarInfoResult(ArrayList(this.pair.first), false), null)
        }
    }
}
