/*
 * Passes a list of CalnoMex alerts and a mode to one CalnoMexProcessor, created on first use, that
 * shares this use case's CarRepository.
 */
package com.oplus.carlink.usecase

import annotations.CMD
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.port.calnomex.CalnoMexProcessor
import port.CarRepository

class CalnoMexUseCase(private val carRepository: CarRepository) {
    private val _calnoMexProcessor by lazy { CalnoMexProcessor(carRepository) }
    /**
     * Returns the same instance that processAlerts uses.
     */
    fun getProcessor(): CalnoMexProcessor{
        return _calnoMexProcessor
    }
    suspend fun processAlerts(alerts: List<CalnoMex>, @CMD mode: Int) {
        getProcessor().process(alerts, mode)
    }
}
