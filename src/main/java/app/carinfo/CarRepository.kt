package app.carinfo

import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.exception.AccountException
import kotlinx.coroutines.flow.Flow

/**
 * Car data source. All calls suspend except findCar, which returns Any?, so callers must check its
 * type. verifyAccount accepts a null account and may throw AccountException, and
 * observeCarStatus returns a Flow stream of status lists.
 */
interface CarRepository {

    /**
     * 获取车辆列表
     *
     * @return 车辆列表
     */
    suspend fun loadCars(): List<CarInfo>

    /**
     * 查找指定车辆
     *
     * @param carId 车辆ID
     *
     * @return 车辆
     */
    fun findCar(carId: String?): Any?

    /**
     * 检查是否已绑定车辆
     *
     * @return true:是 false:没有
     */
    suspend fun hasBoundCar(): Boolean

    /**
     * 检查用户是否已经同意协议规范
     *
     * @return true:是 false:否
     */
    suspend fun hasUserAgreed(): Boolean

    /**
     * 添加车辆
     *
     * @param carInfo 车辆信息
     *
     * @return true:成功 false:失败
     */
    suspend fun addCar(carInfo: CarInfo): Boolean

    /**
     * 更新车辆列表
     *
     * @param carList 车辆列表
     *
     * @return true:成功 false:失败
     */
    suspend fun updateCars(carList: List<CarInfo>): Boolean

    /**
     * 移除指定车辆
     *
     * @param carId 车辆ID
     *
     * @return true:成功 false:失败
     */
    suspend fun removeCar(carId: String): Boolean

    /**
     * 验证指定账号是否有效
     *
     * @param targetAccount 账号
     *
     * @return true:有效 false:无效
     */
    @Throws(AccountException::class)
    suspend fun verifyAccount(targetAccount: String?): Boolean

    /**
     * 刷新车辆列表
     *
     * @return 车辆列表
     */
    suspend fun refreshCars(): List<CarInfo>

    /**
     * 刷新车辆信息
     *
     * @param carInfo 车辆信息
     *
     * @return 车辆信息
     */
    suspend fun refreshCarInfo(carInfo: CarInfo): CarInfo?

    /**
     * 监听车辆状态
     *
     * @return 车辆状态
     */
    suspend fun observeCarStatus(carInfo: CarInfo): Flow<List<CarStatus>>?

    /**
     * 清除本地车辆数据 (the local store only)
     */
    suspend fun removeAllCars(): Boolean = false

    /**
     * 解绑云端账号 (the cloud store only)
     */
    suspend fun unbindAgent(): Boolean = false
}
