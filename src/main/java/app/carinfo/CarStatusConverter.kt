package app.carinfo

import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.export.ExportCarStatus

/**
 * 车辆状态转换接口
 */
interface CarStatusConverter {

    /**
     * 本车状态 to 导出车状态
     *
     * @param carStatus 本车状态
     *
     * @return 导出车状态
     */
    fun toExportCarStatus(carStatus: CarStatus): ExportCarStatus?
}
