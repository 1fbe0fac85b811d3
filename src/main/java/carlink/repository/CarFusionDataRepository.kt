/*
 * Adapts the RecordDao to CarFusionDataPort by converting CarFusionData to and from
 * CarFusionDataDbBean with the toDbBean and toCarFusionData extensions. Because this is a data
 * class, its equality and toString come from the DAO reference alone.
 */
package carlink.repository

import com.heytap.opluscarlink.commonlayer.port.fusion.CarFusionDataPort
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import car.fusion.data.RecordDao
import renvanix.CarFusionDataDbBean
import renvanix.toCarFusionData
import renvanix.toDbBean

data class CarFusionDataRepository(
    val carFusionDataDao: RecordDao
) : CarFusionDataPort {

    suspend fun saveCarFusionDataItem(carFusionData: CarFusionData) {
        val carFusionDataDbBean: CarFusionDataDbBean = carFusionData.toDbBean()
        carFusionDataDao.insertOrCreateCarFusionData(carFusionDataDbBean)
    }

    override suspend fun getCarFusionData(): List<CarFusionData> {
        // A null DAO result becomes an empty list rather than an error.
        return carFusionDataDao.getCarFusionData().orEmpty().map(CarFusionDataDbBean::toCarFusionData)
    }

    override suspend fun insertOrCreateCarFusionData(carFusionData: CarFusionData):Long {
        val carFusionDataDbBean: CarFusionDataDbBean = carFusionData.toDbBean()
        // Returns the DAO's row id, unlike saveCarFusionDataItem, which returns nothing.
        return carFusionDataDao.insertOrCreateCarFusionData(carFusionDataDbBean)
    }

    override suspend fun deleteCarFusionData(carFusionData: CarFusionData) {
        // The record to delete is passed as a freshly converted bean, so which row goes depends on
        // how the DAO matches that bean.
        carFusionDataDao.deleteCarFusionData(carFusionData.toDbBean())
    }

    companion object {
        /**
         * Callable from Java as a static method without a repository instance.
         */
        @JvmStatic
        fun toCarFusionDataList(carFusionDataDao: RecordDao): ArrayList<CarFusionData> {
            return ArrayList<CarFusionData>().apply {
                // Called outside a coroutine here, so this DAO read is not a suspend function.
                val list = carFusionDataDao.getCarFusionData().orEmpty()
                list.forEach { records ->
                    add(records.toCarFusionData())
                }
            }
        }
    }

}
