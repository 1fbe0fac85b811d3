/*
 * Declares storage for company records: bulk insert, a delete-all returning an Int, and single
 * lookups by company id or vehicle brand id.
 */
package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CompanyInfoDbBean

interface CompanyInfoDao {
    fun deleteAllCompanyInfo(): Int
    fun insertCompanyInfoList(companyInfos: List<CompanyInfoDbBean>)
    fun getCompanyInfoListById(companyId: String): CompanyInfoDbBean?
    fun getCompanyInfoList(): List<CompanyInfoDbBean>?
    fun getCompanyInfoByVBId(vehicleBrandId: String): CompanyInfoDbBean?
}
