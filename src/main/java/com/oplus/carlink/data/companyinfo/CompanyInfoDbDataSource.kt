/*
 * Converts company records between the DAO's database beans and the domain CompanyInfo type,
 * acting as the database side of CompanyRepository. Each conversion writes one object to a Gson
 * JSON tree and reads it back as the other class. Fields are therefore matched by their serialised
 * names, and a field with no counterpart keeps its default.
 */
package com.oplus.carlink.data.companyinfo

import app.carinfo.CompanyRepository
import carcontrol.dao.CompanyInfoDao
import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CompanyInfoDbBean
import com.oplus.carlink.domain.entity.control.CompanyInfo

internal class CompanyInfoDbDataSource(private val dao: CompanyInfoDao) : CompanyRepository {
    override suspend fun observeCompanyList() {
        dao.getCompanyInfoList()
    }

    override suspend fun loadCompany(companyId: String): CompanyInfo? {
        // A missing row ends the lookup with null instead of an exception.
        val dbBean = dao.getCompanyInfoListById(companyId) ?: return null
        val gson = Gson()
        val company = gson.toJsonTree(dbBean)
        return gson.fromJson(company, CompanyInfo::class.java)
    }

    override suspend fun getCompanyName(companyId: String?): String? {
        // 数据库不保存授权链接
        return ""
    }

    override suspend fun saveCompanies(companies: List<CompanyInfo>) {
        val dbBeans = ArrayList<CompanyInfoDbBean>(companies.size)
        for (item in companies) {
            val gson = Gson()
            val data = gson.toJsonTree(item)
            dbBeans.add(gson.fromJson(data, CompanyInfoDbBean::class.java))
        }
        // The beans reach the DAO in one call, and only after the whole list has been converted.
        dao.insertCompanyInfoList(dbBeans)
    }

    override suspend fun loadCompanies(): List<CompanyInfo> {
        // A null answer from the DAO gives an empty list.
        val dbBeans = dao.getCompanyInfoList() ?: return listOf()
        val companies = ArrayList<CompanyInfo>()
        for (item in dbBeans) {
            val gson = Gson()
            val data = gson.toJsonTree(item)
            companies.add(gson.fromJson(data, CompanyInfo::class.java))
        }
        return companies
    }
}
