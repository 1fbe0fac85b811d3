/*
 * Asks the cloud car-info repository for this company to unbind its agent, then clears the
 * company's cached data. The cache is cleared in the success path and also in the catch block, so
 * local data is removed even when unbinding fails. The finally block reports the outcome to
 * mCarInfoObserver every time: 0 on success, 5000 for any exception, or 6003 for an HttpException.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.oplus.carlink.data.carinfo.CarInfoRepositoryFactory
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2

public suspend fun CarInfoProcessor.unBindCar(companyId: String) {
    var errorCode = 0
    try {
        val carInfoRepository = CarInfoRepositoryFactory.createCarInfoRepository(
            CarStatusUtils.applicationContext,
            ControlType.CLOUD,
            companyId
        )
        // If the factory returns null, no unbind request is sent, yet the data is still cleared
        // and 0 is reported.
        val useCase = carInfoRepository?.let { CarInfoUseCase(it) }
        useCase?.repository?.unbindAgent()
        clearCachedData(companyId)
        LogUtils2.logInfo("CarInfoProcessor", "Unbind and clear the data.")
    } catch (e: Exception) {
        LogUtils2.logErrorWithTag("CarInfoProcessor", "Exception when unbind agent. " + e.message)
        // If clearCachedData at the earlier step threw, this runs it a second time.
        clearCachedData(companyId)
        errorCode = 5000
        // This overrides the generic 5000, so an HttpException reports 6003.
        if (e is HttpException) {
            errorCode = 6003
        }
    } finally {
        mCarInfoObserver.onCarUnbind(errorCode, companyId, "")
    }

}
