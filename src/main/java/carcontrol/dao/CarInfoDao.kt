package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean

/**
 * Each method declares its own key. deleteCarInfo matches vin and accountId together, while
 * deleteByVin matches vin alone.
 */
interface CarInfoDao {
    fun updateCarInfo(vin: String, value: String): Int
    fun deleteCarInfo(vin: String, accountId: String): Int
    fun insert(infoDb: CarInfoDbBean)
    fun insertAll(list: List<CarInfoDbBean>)

    fun queryAll(): List<CarInfoDbBean>
    fun countByVin(vin: String): Int

    fun deleteByVin(vin: String): Int
}
