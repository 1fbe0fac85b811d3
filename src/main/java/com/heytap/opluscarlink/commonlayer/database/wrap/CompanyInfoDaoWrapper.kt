package com.heytap.opluscarlink.commonlayer.database.wrap

import androidx.core.util.h_2
import carcontrol.dao.CompanyInfoDao
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CompanyInfoDbBean

/**
 * Delegates every call to [dao] through [h_2.U], together with a fallback value.
 */
class CompanyInfoDaoWrapper(val dao: CompanyInfoDao) : CompanyInfoDao {
    /**
     * The Int result is paired with 0, as in the other delete methods.
     */
    override fun deleteAllCompanyInfo(): Int =
        h_2.U({
            dao.deleteAllCompanyInfo()
        }, 0)

    override fun insertCompanyInfoList(companyInfos: List<CompanyInfoDbBean>) =
        h_2.U({
            dao.insertCompanyInfoList(companyInfos)
        }, Unit)

    /**
     * Single-row lookups declare a nullable bean, so null is the paired value.
     */
    override fun getCompanyInfoListById(companyId: String): CompanyInfoDbBean? =
        h_2.U({
            dao.getCompanyInfoListById(companyId)
        }, null)

    override fun getCompanyInfoList(): List<CompanyInfoDbBean>? =
        h_2.U({
            dao.getCompanyInfoList()
        }, null)

    override fun getCompanyInfoByVBId(vehicleBrandId: String): CompanyInfoDbBean? =
        h_2.U({
            dao.getCompanyInfoByVBId(vehicleBrandId)
        }, null)
}
