package app.carinfo

import com.oplus.carlink.domain.entity.channel.ChannelControlResult
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.export.ExportCarStatus

/**
 * Reports from the car-control layer to the app layer. Result codes follow one rule throughout: 0
 * means success and any other value failure, with errMsg carrying the reason. The info, status and
 * instruction arguments are nullable, so handlers must not assume they are present even when
 * result is 0. onControlResult and onCarStatusChange are overloaded. Their variants differ in
 * argument count: the five-argument forms add an untyped status after the typed result model.
 * Argument order is not uniform. notifyBindResult takes result before companyId and carId,
 * notifyUnbindResult takes carId before result, and replyControlTask takes carId, result, then
 * task. Swapping the two Int and String positions compiles only where types differ, so check the
 * order when calling. notifyStartControlInCarApp and notifyStartRequestVerify return a Boolean,
 * unlike the other notifications.
 */
interface CarCallback {

    object CallbackValidators {
        /**
         * @param companyId 方案ID
         * @param carId 车辆ID
         */
        @JvmStatic
        fun validateCompanyAndCar(companyId: String, carId: String) {
        }

        /**
         * @param carId 车辆ID
         * @param msg 错误信息
         */
        @JvmStatic
        fun validateCarMessage(carId: String, msg: String) {
        }

        /**
         * @param carId 车辆ID
         * @param msg 错误信息
         */
        @JvmStatic
        fun validateCarStatusMessage(carId: String, msg: String) {
        }

        /**
         * @param carId 车辆ID
         * @param msg 错误信息
         */
        @JvmStatic
        fun validateControlMessage(carId: String, msg: String) {
        }

        /**
         * @param carId 车辆ID
         * @param task 车辆活动
         */
        @JvmStatic
        fun validateActiveTask(carId: String, task: ActiveTask) {
        }

        /**
         * @param carId 车辆ID
         * @param task 车控任务
         */
        @JvmStatic
        fun validateControlTask(carId: String, task: ControlTask) {
        }
    }

    /**
     * 通知车辆信息
     *
     * 包括绑定车辆、解绑车辆、获取车辆信息结果
     *
     * @param result 0：成功，其他：失败
     * @param info 绑定车辆返回结果，车辆信息
     * @param errMsg 错误原因
     */
    fun onCarInfoChange(result: Int, info: CarInfoResult?, errMsg: String) {}

    /**
     * 应用层主调用 start 通知车车后台车前台控车
     *
     * @param request 车前台信息模型
     */
    fun notifyStartControlInCarApp(request: ControlRequest): Boolean = false

    /**
     * 通知车辆绑定消息
     *
     * @param companyId  方案ID
     * @param carId 车辆ID
     * @param result 0：成功，其他：失败
     */
    fun notifyBindResult(result: Int, companyId: String, carId: String) {}

    /**
     * 通知车辆解绑消息
     *
     * @param carId 车辆ID
     * @param result 0：成功，其他：失败
     */
    fun notifyUnbindResult(carId: String, result: Int) {}

    /**
     * 通知获取某个方案下VIN
     *
     * @param request 请求模型
     */
    fun notifyStartRequestVerify(request: VerifyRequest): Boolean = false

    /**
     * 应用起来时，通知应用的协议展示情况
     *
     * @param isAgree true：同意，false：不同意
     */
    fun notifyUserAgreementResult(isAgree: Boolean) {}

    /**
     * 通知车辆状态
     *
     * 包括获取车辆状态、上传车辆状态结果
     *
     * @param carId 车辆ID
     * @param result 若获取车辆状态，0：成功，其他：失败；若上传车辆信息，0：成功，其他：失败
     * @param status 各方案特定鉴权返回结构
     * @param errMsg 错误原因
     */
    fun onCarStatusChange(carId: String, result: Int, status: CarStatusResult?, errMsg: String) {}

    /**
     * 通知车控指令结果
     *
     *
     * @param carId 车辆ID
     * @param result 若获取车辆状态，0：成功，其他：失败；若上传车辆信息，0：成功，其他：失败
     * @param instruction 控车指令
     * @param status 各方案特定鉴权返回结构
     * @param errMsg 错误原因
     */
    fun onControlResult(carId: String, result: Int, instruction: ChannelControlResult?, status: Any?, errMsg: String) {}

    /**
     * 通知远控车指发送结果
     *
     *
     * @param carId 车辆ID
     * @param result 若获取车辆状态，0：成功，其他：失败；若上传车辆信息，0：成功，其他：失败
     * @param instruction 控车指令
     * @param errMsg 错误原因
     */
    fun onControlResult(carId: String, result: Int, instruction: ControlResult?, errMsg: String) {}

    /**
     * 通知车辆状态
     *
     *
     * @param carId 车辆ID
     * @param result 若获取车辆状态，0：成功，其他：失败；若上传车辆信息，0：成功，其他：失败
     * @param exportCarStatus 各方案特定鉴权返回结构状态模型
     * @param status 各方案特定鉴权返回结构
     * @param errMsg 错误原因
     */
    fun onCarStatusChange(carId: String, result: Int, exportCarStatus: ExportCarStatus?, status: Any?, errMsg: String) {}

    /**
     * 通知车辆的活动信息
     *
     * @param carId 车辆ID
     * @param task 车辆活动
     */
    fun notifyActiveTask(carId: String, task: ActiveTask) {}

    /**
     * 回复控车任务
     *
     * @param carId 车辆ID
     * @param task 车控任务
     */
    fun replyControlTask(carId: String, result: Int, task: ControlTask) {}


    /**
     * 将车辆信息反馈给应用层
     *
     *
     * @param carId 车辆ID
     * @param result 若获取车辆状态，0：成功，其他：失败；若上传车辆信息，0：成功，其他：失败
     * @param status 上传或者下载车辆后，返回的车辆状态
     * @param errMsg 错误原因
     */
    fun onActiveResult(carId: String, result: Int, status: Any?, errMsg: String) {}
}
