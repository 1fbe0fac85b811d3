/*
 * Builds a new CarInfoUseCase each time it is invoked. It takes the application context, gets the
 * car info DAO from the CarLinkDatabase instance, and wraps that DAO in a database-backed
 * repository for the use case.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl

/**
 * 懒加载获取车辆信息用例
 */
internal object CarInfoUseCaseProvider : () -> CarInfoUseCase {
    override fun invoke(): CarInfoUseCase {
        val context = CarStatusUtils.applicationContext
        val carInfoDao =
            CarLinkDatabase.getInstance(context).carInfoDao()
        val carInfoDbRepository = CarInfoDbRepositoryImpl(carInfoDao)
        return CarInfoUseCase(carInfoDbRepository)
    }
}
