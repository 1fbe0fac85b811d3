package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CompanyInfoDbBean

interface CompanyInfoDao {
    /**
     * The list parameter is nullable.
     */
    fun insertAll(dbBeanList: List<CompanyInfoDbBean>?)
    fun count(): Int

    fun queryAll(): List<CompanyInfoDbBean>

    /**
     * The return type is non-null, unlike queryById.
     */
    fun queryByCode(companyInfoCode: String): CompanyInfoDbBean

    fun queryById(alarmCode: String): CompanyInfoDbBean?
}
