package app.carinfo

import com.oplus.carlink.domain.entity.control.CompanyInfo

/**
 * loadCompany may return null; observeCompanyList and saveCompanies do not suspend and return
 * nothing.
 */
interface CompanyRepository {

    /**
     * 获取公司列表
     *
     * @return 公司列表
     */
    suspend fun loadCompanies(): List<CompanyInfo>

    /**
     * 监听company返回
     */
    suspend fun observeCompanyList()

    /**
     * 获取指定公司信息
     *
     * @param companyId 公司ID
     *
     * @return 公司信息
     */
    suspend fun loadCompany(companyId: String): CompanyInfo?

    /**
     * 保存公司信息
     *
     * @param companyList 公司列表
     */
    suspend fun saveCompanies(companyList: List<CompanyInfo>)

    /**
     * 获取指定公司名称
     *
     * @param companyId 公司ID
     *
     * @return 公司名称
     */
    suspend fun getCompanyName(companyId: String?): String?
}
