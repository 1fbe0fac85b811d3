/*
 * Calls verifyAccount(null) on the database use case, then reloads cars from the database; returns
 * false without a use case or on any throw.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.utils.LogUtils2

internal suspend fun CarInfoProcessor.removeCarInfoByCompanyId(): Boolean {
    LogUtils2.logInfo("CarInfoProcessor", "Remote car info with company id null")
    return runCatching {
        val useCase = getOrCreateDbUseCase() ?: return@runCatching false
        useCase.repository.verifyAccount(null)
        loadCarInfoFromDb()
        true
    }.getOrDefault(false)
}
