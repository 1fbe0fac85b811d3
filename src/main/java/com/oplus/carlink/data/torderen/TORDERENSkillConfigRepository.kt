/*
 * Per-vehicle storage of TORDEREN skill configurations, keyed by VIN. Reading is a plain call,
 * while each write suspends.
 */
package com.oplus.carlink.data.torderen

import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig

interface TORDERENSkillConfigRepository {
    fun getSkillConfigs(vin: String): ArrayList<TORDERENSkillConfig>

    suspend fun saveSkillConfigs(
        vin: String,
        list: List<TORDERENSkillConfig>,
    )

    suspend fun deleteSkillConfigs(vin: String)

    suspend fun updateCarSkillConfigs(
        vin: String,
        list: ArrayList<TORDERENSkillConfig>,
    )
}
