package car.fusion.data

import renvanix.CarFusionDataDbBean

/**
 * The car fusion data table (tab_car_fusion_data); a lookup by an unknown id gives null.
 */
interface RecordDao {
    fun getCarFusionDataById(deviceId: Int): CarFusionDataDbBean?

    fun getCarFusionData(): MutableList<CarFusionDataDbBean>?

    fun deleteCarFusionData(carFusionData: CarFusionDataDbBean)

    fun insertOrCreateCarFusionData(carFusionData: CarFusionDataDbBean): Long
}
