/*
 * Turns the result of a subscribed-cards query into UI state. Any result other than 2 is posted at
 * once. A result of 2 is posted only if the desktop card has been shown fewer than three times and
 * was not ignored within the last seven days. Whenever a result is not 2, or a result of 2 is held
 * back, the vehicle prompt flag from isVehiclePromptVisible is posted.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import app.CarStatusUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import kotlinx.coroutines.flow.FlowCollector

class QuerySubscribedCardsCollector<T>(private val viewModel: CarControlDetailViewModel) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Each emitted value must be a Number, or the cast throws a ClassCastException.
        val result = (value as Number).toInt()
        LogUtils2.logInfo("CarControlDetailViewModel", "querySubscribedCards result:$result")
        viewModel.apply {
            if (result != 2) {
                querySubscribedLiveData.postValue(result)
                if (CarControlDetailViewModel.isVehiclePromptVisible()) {
                    showVehiclePromptLiveData.postValue(true)
                } else {
                    showVehiclePromptLiveData.postValue(false)
                }
                return
            }
            val appContext =
                CarStatusUtils.applicationContext

            val showCount = SpUtils.getInt(
                appContext,
                0,
                "sp_common_name",
                "desktop_card_show_count",
            )
            // For example, a stored count of 3 makes this false, so a result of 2 is dropped and
            // only the prompt flag is posted.
            val che =
                showCount < 3
            LogUtils2.logInfo("CarControlDetailViewModel", "showCount:" + showCount)
            if (!che) {
                if (CarControlDetailViewModel.isVehiclePromptVisible()) {
                    showVehiclePromptLiveData.postValue(true)
                } else {
                    showVehiclePromptLiveData.postValue(false)
                }
                return
            }

            val ignoreTime =
                SpUtils.getLong(appContext, "sp_common_name", "desktop_card_ignore_time", 0)
            LogUtils2.logDebugLong("CarControlDetailViewModel", "ignoreTime:$ignoreTime")
            // A stored time of 0 or less skips the seven-day check. For example, a card ignored
            // three days ago gives a timeDiff of about 259,200,000, which is below the limit, so
            // the prompt flag is posted instead of the result.
            if (ignoreTime > 0) {
                val currentTime = System.currentTimeMillis()
                val timeDiff = currentTime.minus(ignoreTime)
                LogUtils2.logDebugLong("CarControlDetailViewModel", "timeDiff:$timeDiff")
                // Card was ignored less than seven days ago
                if (timeDiff < 604_800_000L) {
                    if (CarControlDetailViewModel.isVehiclePromptVisible()) {
                        showVehiclePromptLiveData.postValue(true)
                    } else {
                        showVehiclePromptLiveData.postValue(false)
                    }
                    return
                }
            }
            // Only this path returns without posting showVehiclePromptLiveData.
            querySubscribedLiveData.postValue(result)
            return
        }
    }
}
