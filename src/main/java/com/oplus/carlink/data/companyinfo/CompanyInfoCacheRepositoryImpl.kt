/*
 * Serves company data from the in-memory CompanyInfoManager list instead of the network, and
 * observing and saving do nothing here.
 */
package com.oplus.carlink.data.companyinfo

import app.carinfo.CompanyRepository
import com.oplus.carlink.domain.entity.control.CompanyInfo

/**
 * 车企信息仓库，数据取自 CompanyInfoManager
 */
class CompanyInfoCacheRepositoryImpl : CompanyRepository {

    override suspend fun observeCompanyList() {

    }

    override suspend fun loadCompanies(): List<CompanyInfo> {
        return CompanyInfoManager.getInstance().getCompanyInfoList()
    }

    override suspend fun loadCompany(companyId: String): CompanyInfo? {
        // Searches the whole list in order and returns the first entry whose companyId matches
        // exactly, or null when none matches.
        return loadCompanies().find { companyInfo -> companyInfo.companyId == companyId }
    }

    override suspend fun saveCompanies(companyList: List<CompanyInfo>) {

    }

    override suspend fun getCompanyName(companyId: String?): String? {
        return ""
    }
}
