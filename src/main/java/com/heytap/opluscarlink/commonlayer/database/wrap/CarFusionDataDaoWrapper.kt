/*
 * Implements RecordDao by forwarding each call to the wrapped dao through runOrDefault, with a
 * default that matches the method's return type.
 */
package com.heytap.opluscarlink.commonlayer.database.wrap

import car.fusion.data.RecordDao
import renvanix.CarFusionDataDbBean

/**
 * @see RecordDao
 */
class CarFusionDataDaoWrapper(private val dao: RecordDao) : RecordDao {

    override fun getCarFusionDataById(deviceId: Int): CarFusionDataDbBean? {
        // The single-row lookup pairs with null, while the list query below pairs with an empty
        // mutable list.
        return runOrDefault({ dao.getCarFusionDataById(deviceId) }, null)
    }

    override fun getCarFusionData(): MutableList<CarFusionDataDbBean>? {
        return runOrDefault({ dao.getCarFusionData() }, mutableListOf())
    }

    override fun deleteCarFusionData(carFusionData: CarFusionDataDbBean) {
        runOrDefault({ dao.deleteCarFusionData(carFusionData) }, Unit)
    }

    override fun insertOrCreateCarFusionData(carFusionData: CarFusionDataDbBean): Long {
        // The insert that returns a row id pairs with 0L.
        return runOrDefault({ dao.insertOrCreateCarFusionData(carFusionData) }, 0L)
    }
}
