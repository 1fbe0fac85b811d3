package app.carinfo

/**
 * hasCar accepts a null carId; neither call suspends.
 */
interface ServiceStatusProvider {

    /**
     * 服务是否准备好
     *
     * @return true:准备好
     */
    fun isServiceReady(): Boolean

    /**
     * 是否存在车辆
     *
     * @param carId 车辆ID
     *
     * @return true:已存在
     */
    fun hasCar(carId: String?): Boolean
}
