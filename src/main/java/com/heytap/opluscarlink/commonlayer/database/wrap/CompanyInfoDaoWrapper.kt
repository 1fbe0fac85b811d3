/*
 * Implements CompanyInfoDao as a thin forwarder to the wrapped dao, holding no other state. The
 * fallbacks are 0 for the delete and null for the three lookups, so a null from any lookup can
 * come from the fallback as well as from dao.
 */
package com.heytap.opluscarlink.commonlayer.database.wrap

import carcontrol.dao.CompanyInfoDao
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CompanyInfoDbBean

/**
 * Delegates every call to [dao] through [runOrDefault], together with a fallback value.
 */
class CompanyInfoDaoWrapper(val dao: CompanyInfoDao) : CompanyInfoDao {
    override fun deleteAllCompanyInfo(): Int =
        runOrDefault({
            dao.deleteAllCompanyInfo()
        }, 0)

    override fun insertCompanyInfoList(companyInfos: List<CompanyInfoDbBean>) =
        runOrDefault({
            dao.insertCompanyInfoList(companyInfos)
        }, Unit)

    /**
     * Despite the name, this returns one CompanyInfoDbBean or null, not a list.
     */
    override fun getCompanyInfoListById(companyId: String): CompanyInfoDbBean? =
        runOrDefault({
            dao.getCompanyInfoListById(companyId)
        }, null)

    override fun getCompanyInfoList(): List<CompanyInfoDbBean>? =
        runOrDefault({
            dao.getCompanyInfoList()
        }, null)

    override fun getCompanyInfoByVBId(vehicleBrandId: String): CompanyInfoDbBean? =
        runOrDefault({
            dao.getCompanyInfoByVBId(vehicleBrandId)
        }, null)
}
