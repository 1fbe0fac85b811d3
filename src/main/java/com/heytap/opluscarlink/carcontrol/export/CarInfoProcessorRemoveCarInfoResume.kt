/*
 * Completes a pending removal: local cars are deleted from the database and succeed only when
 * responseCode is 0, while cloud cars resume with deleteCloudCar's result.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.CarInfo
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

internal suspend fun CarInfoProcessor.removeCarInfoResume(
    carInfo: CarInfo, cor: CancellableContinuation<Boolean>, responseCode: Int
) {
    if (!carInfo.isCloudType()) {
        // With no dbUseCase the database delete is skipped, but the continuation still resumes
        // below.
        dbUseCase?.let { useCase ->
            withContext(Dispatchers.IO) {
                useCase.repository.removeCar(carInfo.carId)
            }
        }
        // Each path resumes exactly once; a second resume would throw.
        cor.resume(responseCode == 0)
    } else {
        val success = deleteCloudCar(carInfo)
        cor.resume(success)
    }
}
