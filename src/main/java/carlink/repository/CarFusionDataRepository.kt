package carlink.repository

import com.heytap.opluscarlink.commonlayer.port.fusion.CarFusionDataPort
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import car.fusion.data.RecordDao
import renvanix.CarFusionDataDbBean
import renvanix.toCarFusionData
import renvanix.toDbBean

/**
 * As a data class, two repositories compare equal when they hold the same DAO.
 */
data class CarFusionDataRepository(
    val carFusionDataDao: RecordDao
) : CarFusionDataPort {

    override suspend fun saveCarFusionDataItem(carFusionData: CarFusionData) {
        val carFusionDataDbBean: CarFusionDataDbBean = carFusionData.toDbBean()
        carFusionDataDao.saveRecord(carFusionDataDbBean)
    }

    override suspend fun fetchCarFusionDataList(): List<CarFusionData> {
        // An empty table yields an empty list.
        return carFusionDataDao.getAllRecords().map(CarFusionDataDbBean::toCarFusionData)
    }

    override suspend fun insertCarFusionData(carFusionData: CarFusionData):Long {
        val carFusionDataDbBean: CarFusionDataDbBean = carFusionData.toDbBean()
        // Returns addRecord's result, unlike saveCarFusionDataItem, which returns nothing.
        return carFusionDataDao.addRecord(carFusionDataDbBean)
    }

    companion object {
        /**
         * Not suspending, so getAllRecords runs on the caller's thread; callable from Java as a
         * static method.
         */
        @JvmStatic
        fun toCarFusionDataList(carFusionDataDao: RecordDao): ArrayList<CarFusionData> {
            return ArrayList<CarFusionData>().apply {
                val list = carFusionDataDao.getAllRecords()
                list.forEach { records ->
                    add(records.toCarFusionData())
                }
            }
        }
    }

}
