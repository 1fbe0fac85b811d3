/*
 * Bridges a plain callback into a FlowCollector, so activateCar can collect car-status lists from
 * a channel flow, logging each list before forwarding it.
 */
package com.oplus.carlink.data.control

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.entity.control.CarStatus
import kotlinx.coroutines.flow.FlowCollector

internal class StatusCollector(private val callback: (List<CarStatus>) -> Unit) :
    FlowCollector<List<CarStatus>> {
    override suspend fun emit(value: List<CarStatus>) {
        LogUtils2.debug("CarControlSdkImpl", "get car status active: $value")
        callback(value)
    }
}
