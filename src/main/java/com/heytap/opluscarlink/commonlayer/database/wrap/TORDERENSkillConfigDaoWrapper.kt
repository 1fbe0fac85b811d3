package com.heytap.opluscarlink.commonlayer.database.wrap

import carcontrol.dao.SkillConfigDao
import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean

/**
 * Delegates calls to [dao]; all but [deleteSkillConfigs] go through [runOrDefault] with a fallback value.
 */
class TORDERENSkillConfigDaoWrapper(val dao: SkillConfigDao) : SkillConfigDao {
    /**
     * The return type is non-null, so an empty ArrayList is paired here instead of null.
     */
    override fun getSkillConfigs(carId: String): List<TORDERENSkillConfigBean> =
        runOrDefault({
            dao.getSkillConfigs(carId)
        }, ArrayList())

    /**
     * This is the only method in the class that calls dao directly, without runOrDefault.
     */
    override fun deleteSkillConfigs(carId: String) =
        dao.deleteSkillConfigs(carId)

    override fun insert(skillConfigs: List<TORDERENSkillConfigBean>) =
        runOrDefault({
            dao.insert(skillConfigs)
        }, Unit)
}
