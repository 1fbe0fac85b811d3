package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean

/**
 * The CarInfo table. Each delete declares its own key: carId alone, carId with ssoid, company
 * with ssoid, or ssoid alone.
 */
interface CarInfoDao {
    fun insertCarInfoList(carInfos: List<CarInfoDbBean>)
    fun deleteCarInfoByCompanyID(companyId: String?, ssoid: String): Int
    fun deleteCarInfoByCarId(carId: String): Int
    fun insertCarInfo(carInfo: CarInfoDbBean)
    fun getCarInfoList(): List<CarInfoDbBean>?
    fun deleteCarInfoByCarId(carId: String, ssoid: String): Int
    fun deleteCarInfo(ssoid: String): Int
}
