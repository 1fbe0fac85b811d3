/*
 * Implements CarInfoDao by forwarding each call, with its arguments unchanged, to the wrapped dao,
 * and keeps no state besides that reference. The fallback given to runOrDefault matches each
 * return type: Unit for the two inserts, 0 for the three deletes returning Int, and null for the
 * list query.
 */
package com.heytap.opluscarlink.commonlayer.database.wrap

import carcontrol.dao.CarInfoDao
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean

/**
 * Delegates every call to [dao] through [runOrDefault], together with a fallback value.
 */
class CarInfoDaoWrapper(val dao: CarInfoDao) : CarInfoDao {
    override fun insertCarInfoList(carInfos: List<CarInfoDbBean>) =
        runOrDefault({
            dao.insertCarInfoList(carInfos)
        }, Unit)

    /**
     * companyId may be null and is passed on as is, so how a null id matches rows is decided by
     * dao.
     */
    override fun deleteCarInfoByCompanyID(companyId: String?, ssoid: String): Int =
        runOrDefault({
            dao.deleteCarInfoByCompanyID(companyId, ssoid)
        }, 0)

    override fun deleteCarInfoByCarId(carId: String): Int =
        runOrDefault({
            dao.deleteCarInfoByCarId(carId)
        }, 0)

    override fun insertCarInfo(carInfo: CarInfoDbBean) =
        runOrDefault({
            dao.insertCarInfo(carInfo)
        }, Unit)

    override fun getCarInfoList(): List<CarInfoDbBean>? =
        runOrDefault({ dao.getCarInfoList() }, null)

    /**
     * This overload also takes ssoid and forwards to the matching two-argument dao method, with
     * the same 0 fallback.
     */
    override fun deleteCarInfoByCarId(carId: String, ssoid: String): Int =
        runOrDefault({
            dao.deleteCarInfoByCarId(carId, ssoid)
        }, 0)

    override fun deleteCarInfo(ssoid: String): Int =
        runOrDefault({
            dao.deleteCarInfo(ssoid)
        }, 0)
}
