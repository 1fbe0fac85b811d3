/*
 * Asks the repository to unbind the agent, returning quietly for a null use case and logging any
 * exception, cancellation included, instead of rethrowing it.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.utils.LogUtils2
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase

internal suspend fun CarInfoProcessor.unbindAgentFromCloud(useCase: CarInfoUseCase?) {
    try {
        useCase ?: return
        useCase.repository.unbindAgent()
    } catch (e: Exception) {
        LogUtils2.logErrorWithTag("CarInfoProcessor", "Exception when unbind agent from cloud. " + e.message)
    }
}
