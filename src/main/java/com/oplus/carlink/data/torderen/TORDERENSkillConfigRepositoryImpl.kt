/*
 * Keeps each vehicle's skill configurations in a database table through a DAO, converting between
 * domain objects and flat beans. The remote and Bluetooth control configs are stored as JSON text:
 * JsonCacheManager writes them, and Gson reads them back. Replacing a vehicle's list deletes its
 * rows before inserting the new ones.
 */
package com.oplus.carlink.data.torderen

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean
import com.oplus.carlink.domain.entity.control.ControlOperationGroupConfig
import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig
import carcontrol.dao.SkillConfigDao
import app.cache.JsonCacheManager

class TORDERENSkillConfigRepositoryImpl(context: Context) : TORDERENSkillConfigRepository {

    /**
     * Resolved on first use, so creating the repository does not open the database.
     */
    private val skillConfigDao: SkillConfigDao by lazy {
        CarLinkDatabase.getInstance(context).skillConfigDao()
    }

    /**
     * Builds a new ArrayList in the order the DAO returns rows, which is empty when the VIN has no
     * rows.
     */
    override fun getSkillConfigs(vin: String): ArrayList<TORDERENSkillConfig> {
        return skillConfigDao.getSkillConfigs(vin)
            .map {
                TORDERENSkillConfig(
                    it.instruction,
                    it.displayName,
                    it.functionId,
                    it.funcName,
                    if (it.remoteControlConfig.isNullOrBlank()) {
                        null
                    } else {
                        // With LONG_OR_DOUBLE, numbers in untyped fields become Long when integral
                        // (3 gives 3L) and Double otherwise (2.5). Malformed JSON yields null for
                        // this config instead of failing the whole read.
                        try {
                            GsonBuilder()
                                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                                .create()
                                .fromJson<ControlOperationGroupConfig>(
                                    it.remoteControlConfig,
                                    object : TypeToken<ControlOperationGroupConfig>() {}.type,
                                )
                        } catch (_: JsonSyntaxException) {
                            null
                        }
                    },
                    if (it.bluetoothControlConfig.isNullOrBlank()) {
                        null
                    } else {
                        try {
                            GsonBuilder()
                                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                                .create()
                                .fromJson<ControlOperationGroupConfig>(
                                    it.bluetoothControlConfig,
                                    object : TypeToken<ControlOperationGroupConfig>() {}.type,
                                )
                        } catch (_: JsonSyntaxException) {
                            null
                        }
                    },
                )
            }.toCollection(ArrayList(10))
    }

    override suspend fun saveSkillConfigs(
        vin: String,
        list: List<TORDERENSkillConfig>,
    ) {
        // Each domain item becomes one bean tagged with the given VIN, and a null config is stored
        // as null.
        skillConfigDao.insert(
            list.map {
                TORDERENSkillConfigBean(
                    vin,
                    it.instruction,
                    it.displayName,
                    it.rkeFunctionId,
                    it.remoteFunctionName,
                    it.remoteControlConfig?.let(JsonCacheManager::toJson),
                    it.bluetoothControlConfig?.let(JsonCacheManager::toJson),
                )
            },
        )
    }

    override suspend fun deleteSkillConfigs(vin: String) {
        skillConfigDao.deleteSkillConfigs(vin)
    }

    override suspend fun updateCarSkillConfigs(
        vin: String,
        list: ArrayList<TORDERENSkillConfig>,
    ) {
        // The old rows go first, so rows missing from the new list do not remain. Reversing the
        // order would delete the rows just inserted, because deletion matches on the VIN alone.
        deleteSkillConfigs(vin)
        saveSkillConfigs(vin, list)
    }
}
