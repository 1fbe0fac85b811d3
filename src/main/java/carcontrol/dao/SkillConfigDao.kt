package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean

interface SkillConfigDao {
    fun insertAll(list: List<TORDERENSkillConfigBean>)

    fun queryByVin(vin: String): List<TORDERENSkillConfigBean>

    /**
     * Removes by vin and returns nothing, unlike CarInfoDao.deleteByVin.
     */
    fun deleteByVin(vin: String): Unit
}
