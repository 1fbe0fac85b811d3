/*
 * Turns a failed control instruction into a control error event on the processor, taking the
 * message text from the exception's error code.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.exception.ControlException

// 功能：处理错误消息，错误码为6001时补充公司信息，然后分发错误事件。
internal suspend fun processErrorMessage(
    processor: ControlProcessor,
    e: Exception,
    carInfo: CarInfo,
    controlInstruction: ControlInstruction,
) {
    // For any other exception type this cast throws, and nothing here catches it, so it reaches
    // the caller.
    val controlException = e as ControlException
    // Code 6001 replaces the exception's data with the company info for the car's companyId before
    // dispatch.
    if (controlException.code == 6001) {
        controlException.data =
            CompanyInfoManager.getInstance().getCompanyInfo(carInfo.companyId)
    }
    processor.dispatchControlErrorEvent(
        carInfo.carId, ErrorCodeManager.getInstance().getMessageByCode(controlException.code),
        controlInstruction.instruction, controlException.code, controlException.data
    )
}
