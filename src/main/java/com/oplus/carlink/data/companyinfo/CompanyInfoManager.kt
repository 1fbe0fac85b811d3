/*
 * Keeps a process-wide, in-memory list of car company records, filled first from the database
 * source and then replaced by the HTTPS source. A latch that starts at one makes the first readers
 * wait up to two seconds for the database load, which is launched on the IO dispatcher. Readers
 * that still find the list empty trigger a network fetch. That fetch needs an accepted user
 * statement and a logged-in account, and it writes its result back to the database.
 */
package com.oplus.carlink.data.companyinfo

import app.carinfo.CompanyRepository
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.CompanyPinYinNameUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.request.DataRequestType
import com.oplus.carlink.domain.utils.LogUtils2
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompanyInfoManager private constructor() {

    companion object {
        @get:JvmName("instanceValue")
        val instance: CompanyInfoManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CompanyInfoManager()
        }

        /**
         * 获取单例 CompanyInfoManager
         */
        @JvmStatic
        fun getInstance(): CompanyInfoManager {
            return instance
        }
    }

    /**
     * Stays non-null until the first successful database load, and ensureLoadedFromDB treats a
     * non-null value as meaning a wait is still needed.
     */
    private var loadLatch: CountDownLatch? = CountDownLatch(1)
    var companyInfoList: List<CompanyInfo> = listOf()
    private val dataSource: CompanyRepository? =
        CompanyInfoRepositoryFactory.createRepository(DataRequestType.DATABASE)

    /**
     * 获取车企信息
     */
    suspend fun getCompanyInfo(companyId: String?): CompanyInfo? {
        if (companyId == null) {
            return null
        }

        withContext(Dispatchers.IO) { ensureLoadedFromDB() }

        if (companyInfoList.isEmpty()) {
            fetchCompanyInfo()
        }

        // The search runs over a copy taken now, so it sees one list even if another coroutine
        // reassigns companyInfoList.
        val companyInfo = companyInfoList.toList().firstOrNull { it.companyId == companyId }
        if (companyInfo == null) {
        LogUtils2.logDebugLong("CompanyInfoManager",
                "companyId:$companyId,companyInfoList:$companyInfoList"
            )
        }
        return companyInfo
    }

    /**
     * 获取授权链接
     */
    suspend fun getAuthUrl(companyId: String?): String {
LogUtils2.logDebugLong("CompanyInfoManager", "getAuthUrl")
        // If the network source is missing or returns null, the result is an empty string.
        return CompanyInfoRepositoryFactory.createRepository(DataRequestType.HTTPS)
            ?.getCompanyName(companyId) ?: ""
    }

    fun loadCompanyInfo() {
        LogUtils2.logInfo("CompanyInfoManager", "loadCompanyInfo()")
        // The load runs detached, so the caller returns before it finishes; the network fetch
        // starts only after the database read ends.
        CoroutineScope(coroutineContext).launch {
            loadCompanyInfoFromDB()
            fetchCompanyInfo()
        }
    }

    private suspend fun loadCompanyInfoFromDB() {
        try {
            companyInfoList = dataSource?.loadCompanies() ?: listOf()
            // The latch is released and cleared only on success, so a failed read leaves it set
            // and the next ensureLoadedFromDB launches another load.
            loadLatch?.countDown()
            loadLatch = null
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag("CompanyInfoManager", "load companyInfo from db error, " + e.message)
        }
    }

    private fun ensureLoadedFromDB() {
        try {
            if (loadLatch != null) {
                loadCompanyInfo()
            }
            // This blocks the thread for at most 2000 ms. On timeout the caller goes on with the
            // list as it is, and an empty list then leads to a network fetch.
            loadLatch?.await(2000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            LogUtils2.logErrorWithThrowable(
                "CompanyInfoManager", "ensureLoadedFromDB error", e
            )
        }
    }

    suspend fun fetchCompanyInfo() {
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
            LogUtils2.logInfo("CompanyInfoManager", "Not agree user statement")
            return
        }

        try {
            if (!AccountManager.getInstance().isLogin()) {
                LogUtils2.logInfo("CompanyInfoManager", "Is not login")
                return
            }

            val companyInfoListFromHttp = CompanyInfoRepositoryFactory
                .createRepository(DataRequestType.HTTPS)?.loadCompanies()
            if (companyInfoListFromHttp == null) {
                LogUtils2.logWarning("CompanyInfoManager", "companyInfoListFromHttp is null")
            } else {
                CompanyPinYinNameUtils.fillPinYin(companyInfoListFromHttp)
                // The in-memory list is replaced before it is saved, so readers see the new data
                // even if saving throws.
                companyInfoList = companyInfoListFromHttp
                dataSource?.observeCompanyList()
                dataSource?.saveCompanies(companyInfoListFromHttp)
            }
            LogUtils2.logDebugLong(
                "CompanyInfoManager",
                "current companyInfo list: ($companyInfoList)"
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag("CompanyInfoManager", "load companyInfo error, " + e.message)
        }
    }

    /**
     * 获取车企信息列表
     */
    suspend fun getCompanyInfoList(): List<CompanyInfo> {
        LogUtils2.logDebugLong(
            "CompanyInfoManager", "get companyInfo list:companyInfoList:$companyInfoList"
        )
        withContext(Dispatchers.IO) { ensureLoadedFromDB() }

        if (companyInfoList.isEmpty()) {
            fetchCompanyInfo()
        }
        return companyInfoList
    }

    /**
     * 获取车企信息列表
     */
    suspend fun fetchAndGetCompanyInfoList(): List<CompanyInfo> {
        // Unlike getCompanyInfoList, this skips the database wait and always tries the network. If
        // the fetch is skipped or fails, the cached list is returned unchanged.
        fetchCompanyInfo()
        return companyInfoList
    }

    private val coroutineContext = Dispatchers.IO
}
