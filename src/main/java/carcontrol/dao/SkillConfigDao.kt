/*
 * Declares per-car reading and deleting of skill configs plus a bulk insert; the read returns a
 * non-null list.
 */
package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean

interface SkillConfigDao {
    fun getSkillConfigs(carId: String): List<TORDERENSkillConfigBean>
    fun deleteSkillConfigs(carId: String)
    fun insert(skillConfigs: List<TORDERENSkillConfigBean>)
}
