/*
 * Runs one of three jobs chosen by kind and casts the untyped target, argument and extra to the
 * types that job expects. A mismatched type throws ClassCastException. Kind 0 moves a stored car
 * record to a new ssoid, and kind 1 and any other kind forward to AcAccountScheduler.c and
 * BaseProtocolNoTokenHandleParse.a.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.control.CarInfo
import com.platform.usercenter.account.ams.apis.AcInnerCallbackWrapper
import com.platform.usercenter.account.ams.clients.AcAccountScheduler
import com.platform.usercenter.basic.core.mvvm.protocol.BaseProtocolNoTokenHandleParse
import database.CarAlertDatabase
import domain.mapper.CarInfoDbMapper

class DispatchRunnable(
    private val kind: Int,
    private val target: Any?,
    private val argument: Any?,
    private val extra: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val database = target as CarAlertDatabase
                val carInfo = argument as CarInfo
                val ssoId = extra as String
                val dao = database.carInfoDao()
                val carId: String = carInfo.carId
                // 旧账号下存在该车时，改为新的 ssoId 后重新写入
                if (dao.deleteCarInfoByCarId(carId, carInfo.ssoid ?: "") > 0) {
                    carInfo.ssoid = ssoId
                    database.carInfoDao().insertCarInfo(CarInfoDbMapper.toCarInfoDb(carInfo))
                }
            }
            1 -> AcAccountScheduler.c(target as AcAccountScheduler, argument as AcInnerCallbackWrapper, extra)
            else -> BaseProtocolNoTokenHandleParse.a(target as BaseProtocolNoTokenHandleParse, argument, extra)
        }
    }
}
