/*
 * Each invoke builds a new RkeCarConverter around the RKE instruction DAO, taken from the database
 * obtained for the application context.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.convert.RkeCarConverter

object RkeCarConvertProvider : Function0<RkeCarConverter> {
    override fun invoke(): RkeCarConverter {
        val localIBean =
            CarLinkDatabase.getInstance(CarStatusUtils.applicationContext).rkeInstructionDao()
        return RkeCarConverter(localIBean)
    }

}
