package car.fusion.data

import renvanix.CarFusionDataDbBean

/**
 * getRecord declares a non-null result, so an implementation must throw rather than return null
 * for an unknown id.
 */
interface RecordDao {

    fun getAllRecords(): List<CarFusionDataDbBean>

    fun getRecord(fusionDataId: Int): CarFusionDataDbBean

    fun addRecord(record: CarFusionDataDbBean): Long

    fun saveRecord(record: CarFusionDataDbBean)
}
