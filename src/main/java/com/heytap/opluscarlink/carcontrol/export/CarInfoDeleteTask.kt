/*
 * A Runnable whose type picks the job: type 0 re-keys a stored car record to a new ssoid in the
 * local database, and any other type hands the ssoid to the account agent. target and argument are
 * untyped and cast in run. For type 0 the caller must pass a CarAlertDatabase and a CarInfo; for
 * any other type, an AccountAgentWrapper and a Context.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.content.Context
import com.heytap.usercenter.accountsdk.AccountAgentWrapper
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.utils.LogUtils2
import database.CarAlertDatabase
import domain.mapper.CarInfoDbMapper

class CarInfoDeleteTask(
    val target: Any,
    val argument: Any,
    val ssoid: String,
    val type: Int
) : Runnable {
    override fun run() {
        // Type 0 moves a stored car record to the given ssoid; other types run the account SDK task.
        when (type) {
            0 -> {
                val calnoMexDatabase = target as CarAlertDatabase
                val carInfo = argument as CarInfo
                // A null ssoid on the record is matched as an empty string. The delete's result is
                // used as a count of removed rows.
                calnoMexDatabase.carInfoDao().deleteCarInfoByCarId(carInfo.carId, carInfo.ssoid ?: "").let {
                    // The record is inserted only when a row was deleted, so a car not stored
                    // under its old ssoid is never added. The same CarInfo object is changed in
                    // place before mapping.
                    if (it > 0) {
                        carInfo.ssoid = ssoid
                        calnoMexDatabase.carInfoDao().insertCarInfo(CarInfoDbMapper.toCarInfoDb(carInfo))
                        LogUtils2.logDebugLong("CarInfoProcessor", "deleteCarInfoByCarId:$carInfo")
                    }
                }
            }
            else -> {
                AccountAgentWrapper.updateSsoid(target as AccountAgentWrapper, argument as Context, ssoid)
            }
        }
    }
}
