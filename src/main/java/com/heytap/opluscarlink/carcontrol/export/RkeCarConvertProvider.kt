package com.heytap.opluscarlink.carcontrol.export

import helper.ApplicationHelper
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.convert.CarStatusConverter

/**
 * Each call builds a new converter over the database's RKE instruction DAO; nothing is cached
 * between calls.
 */
object RkeCarConvertProvider : Function0<CarStatusConverter> {
    override fun invoke(): CarStatusConverter {
        if (ApplicationHelper.application == null) {
            LogUtils2.w("ApplicationHelper", "current application context is null")
        }
        val localIBean =
            CarLinkDatabase.getInstance(ApplicationHelper.application).rkeInstructionDao()
        return CarStatusConverter(localIBean)
    }

}
