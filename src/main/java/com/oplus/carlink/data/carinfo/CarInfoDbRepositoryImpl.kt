/*
 * Stores the signed-in account's cars in a local database behind the CarRepository interface. Each
 * database call runs inside synchronized(carInfoDao), so callers sharing the same DAO instance do
 * not interleave. Most methods first read the current ssoid from AccountManager to scope the rows.
 * Rows become CarInfo through a Gson JSON round trip, and CarInfo is written back through
 * CarInfoDbMapper.
 */
package com.oplus.carlink.data.carinfo

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.utils.LogUtils2
import carcontrol.dao.CarInfoDao
import kotlinx.coroutines.flow.Flow
import domain.mapper.CarInfoDbMapper
import app.carinfo.CarRepository

class CarInfoDbRepositoryImpl(private val carInfoDao: CarInfoDao) : CarRepository {

    override suspend fun loadCars(): List<CarInfo> {
        val ssoid = AccountManager.getInstance().getSsoid()
        LogUtils2.logDebugLong(TAG, "getCarInfoList:ssoid:$ssoid")
        // If the DAO returns a null list, it is treated as empty, so the method returns an empty
        // list instead of failing.
        val carInfoDbList: List<CarInfoDbBean> =
            synchronized(carInfoDao) { carInfoDao.getCarInfoList() ?: emptyList() }
        val carInfoDaoList = carInfoDbList.map { bean ->
            Gson().run { fromJson(toJson(bean), CarInfo::class.java) }
        }
        val result = ArrayList<CarInfo>()
        for (carInfo in carInfoDaoList) {
            val carId = carInfo.carId
            LogUtils2.logDebugLong(
                TAG, "carID: $carId saved ssoid: ${carInfo.ssoid}, " +
                        " current ssoid: $ssoid,companyId:${carInfo.companyId}"
            )
            // Cars saved under another account are skipped
            if (!carInfo.ssoid.isNullOrEmpty() && carInfo.ssoid != ssoid) {
                continue
            }
            result.add(carInfo)
        }

        return result
    }

    override suspend fun observeCarStatus(carInfo: CarInfo): Flow<List<CarStatus>>? {
        return null
    }

    override suspend fun addCar(car: CarInfo): Boolean {
        return false
    }

    override suspend fun removeCar(carId: String): Boolean {
        val ssoid = AccountManager.getInstance().getSsoid()
        LogUtils2.logDebugLong(TAG, "deleteCarInfoByCarId:$carId,ssoid:$ssoid")
        val status = synchronized(carInfoDao) {
            // With no current account, the delete matches on car id alone, whichever account saved
            // the row. The result is true when at least one row was removed.
            if (ssoid.isNullOrEmpty()) {
                carInfoDao.deleteCarInfoByCarId(carId) > 0
            } else {
                carInfoDao.deleteCarInfoByCarId(carId, ssoid) > 0
            }
        }
        return status
    }

    @Throws(AccountException::class)
    override suspend fun verifyAccount(companyId: String?): Boolean {
        val ssoid = AccountManager.getInstance().getSsoid()
        LogUtils2.logDebugLong(TAG, "deleteCarInfoByCompanyId:$companyId,ssoid:$ssoid")
        return synchronized(carInfoDao) {
            if (ssoid.isNullOrEmpty()) {
                // synchronized is inline, so this return leaves verifyAccount directly and
                // releases the lock. With no account, nothing is deleted and the result is false.
                return false
            }
            // Deletes the given company's rows for this account and returns true if any row was
            // removed.
            carInfoDao.deleteCarInfoByCompanyID(companyId, ssoid) > 0
        }
    }


    override suspend fun updateCars(car: List<CarInfo>): Boolean {
        val ssoid = AccountManager.getInstance().getSsoid()
        LogUtils2.logDebugLong(TAG, "saveCarInfoList:${car.size},ssoid:$ssoid")

        synchronized(carInfoDao) {
            var status = false
            val responseList: List<CarInfo> = car
            for (response in responseList) {
                // Cars with a null or empty carId are skipped. status turns true once any car is
                // inserted, so an empty list, or one where every car is skipped, returns false.
                if (!response.carId.isNullOrEmpty()) {
                    // This mutates the caller's objects, stamping the current ssoid before mapping
                    // so that loadCars and findCar later treat the car as this account's.
                    response.ssoid = ssoid
                    carInfoDao.insertCarInfo(response.run { CarInfoDbMapper.toCarInfoDb(this) })
                    status = true
                }
            }
            return status
        }
    }

    override suspend fun refreshCarInfo(carInfo: CarInfo): CarInfo? {
        return null
    }

    override suspend fun refreshCars(): List<CarInfo> {
        // This reads the previous ssoid, not the current one, so it returns the rows stored under
        // that account.
        val ssoid = AccountManager.getInstance().getPreviousSsoid()
        return findCar(ssoid)
    }

    override suspend fun hasBoundCar(): Boolean {
        return false
    }

    override suspend fun hasUserAgreed(): Boolean {
        return false
    }

    override suspend fun removeAllCars(): Boolean {
        val ssoid = AccountManager.getInstance().getSsoid()
        LogUtils2.logDebugLong(TAG, "clearCarInfoData:ssoid:$ssoid")
        return synchronized(carInfoDao) {
            if (ssoid.isNullOrEmpty()) {
                return false
            } else {
                // Removes every row stored under the current ssoid and returns true if any were
                // deleted.
                carInfoDao.deleteCarInfo(ssoid) > 0
            }
        }
    }

    override fun findCar(ssoId: String?): List<CarInfo> {
        synchronized(carInfoDao) {
            val list = carInfoDao.getCarInfoList()?.filter {
                // This uses exact equality, so a null ssoId matches only rows whose ssoid is null,
                // and rows with no owner are not returned for a real account as they are in
                // loadCars.
                it.ssoid == ssoId
            } ?: listOf()
            return list.map { bean ->
                Gson().run { fromJson(toJson(bean), CarInfo::class.java) }
            }
        }
    }

    companion object {
        const val TAG = "CarInfoDbRepositoryImpl"
    }
}
