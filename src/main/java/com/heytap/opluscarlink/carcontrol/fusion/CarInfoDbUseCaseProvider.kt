/*
 * Supplies a new CarInfoUseCase on each call, backed by a CarInfoDbRepositoryImpl over the car
 * info DAO of the CarLinkDatabase for the application context.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl

/**
 * As a function object, it fits wherever a () -> CarInfoUseCase factory is expected.
 */
internal object CarInfoDbUseCaseProvider : () -> CarInfoUseCase {
    override fun invoke(): CarInfoUseCase {
        val context = CarStatusUtils.applicationContext
        return CarInfoUseCase(
            CarInfoDbRepositoryImpl(
                CarLinkDatabase.getInstance(context).carInfoDao()
            )
        )
    }
}
