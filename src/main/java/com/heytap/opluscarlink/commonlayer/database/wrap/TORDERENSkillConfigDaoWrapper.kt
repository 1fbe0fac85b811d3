package com.heytap.opluscarlink.commonlayer.database.wrap

import androidx.core.util.h_2
import carcontrol.dao.SkillConfigDao
import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean

/**
 * Delegates calls to [dao]; all but [deleteSkillConfigs] go through [h_2.U] with a fallback value.
 */
class TORDERENSkillConfigDaoWrapper(val dao: SkillConfigDao) : SkillConfigDao {
    /**
     * The return type is non-null, so an empty ArrayList is paired here instead of null.
     */
    override fun getSkillConfigs(carId: String): List<TORDERENSkillConfigBean> =
        h_2.U({
            dao.getSkillConfigs(carId)
        }, ArrayList())

    /**
     * This is the only method in the class that calls dao directly, without h_2.U.
     */
    override fun deleteSkillConfigs(carId: String) =
        dao.deleteSkillConfigs(carId)

    override fun insert(skillConfigs: List<TORDERENSkillConfigBean>) =
        h_2.U({
            dao.insert(skillConfigs)
        }, Unit)
}
