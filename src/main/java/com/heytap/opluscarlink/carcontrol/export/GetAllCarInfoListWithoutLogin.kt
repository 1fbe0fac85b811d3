/*
 * Suspends until a coroutine launched on the processor's dispatcher refreshes the car list through
 * the use case's repository. A missing use case or repository, or any exception, yields an empty
 * list instead.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.CarInfo
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

// 在新的协程作用域中读取全部车辆信息，读取失败时返回空列表
internal suspend fun CarStatusProcessor.getAllCarInfoListWithoutLogin(): List<CarInfo> {
    return suspendCancellableCoroutine { cor ->
        CoroutineScope(dispatcher).launch {
            val result = try {
                carInfoUseCase?.repository?.refreshCars() ?: emptyList()
            } catch (e: Exception) {
                emptyList<CarInfo>()
            }
            cor.resume(result)
        }
    }
}
