/*
 * Fetches and caches the AC temperature icon and the car image for each car, but only when no
 * cached path exists yet. Each download runs on the IO dispatcher. Cars are handled one at a time:
 * a car's downloads run in parallel and are joined before the next car starts.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.ImageLoaderHelper
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.InstructionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * 保存流体云需要的图片到本地
 */
private suspend fun CoroutineScope.saveFluidImageToLocal(carInfoList: List<CarInfo>) {
    // Jobs are collected per car, so joinAll waits only for that car's downloads.
    carInfoList.forEach { carInfo ->
        val deferredJobs = mutableListOf<Job>()
        // 保存空调温度图标
        if (ImageLoaderHelper.getCachedImagePath(carInfo.carId, ImageLoaderHelper.ImageType.AC_TEMP_ICON.type)
                .isNullOrEmpty()
        ) {

            carInfo.instructionList.firstOrNull { it.instruction == InstructionType.AC_TEMP.instructionName }
                ?.let {
                    // Only the white open icon URL of the first AC_TEMP instruction is used; a
                    // missing instruction or URL skips this download.
                    it.iconUrls?.whiteOpenIconUrl?.let {
                        // 保存空调温度图标
                        deferredJobs.add(launch(Dispatchers.IO) {
                            saveAcTempIconToLocal(carInfo, it)
                        })
                    }
                }
        }

        // 保存车辆图片
        if (ImageLoaderHelper.getCachedImagePath(carInfo.carId, ImageLoaderHelper.ImageType.CAR_IMAGE_ICON.type)
                .isNullOrEmpty()
        ) {
            // A null image skips the download, leaving no cached path for this car.
            carInfo.image?.let {
                // 保存车辆图片
                deferredJobs.add(launch(Dispatchers.IO) {
                    saveCarImageToLocal(carInfo, it)
                })
            }
        }

        // 等待所有任务完成
        deferredJobs.joinAll()
    }
}
