/*
 * Resolves the per-type company ids behind a fusion card from a list of aggregation company
 * models, which is held in a state flow and filled from a cached cloud repository. Both
 * getAggregationCompanies overloads pick one model, by a per-type id or by fusion id, and turn its
 * id mapping into flag/id pairs through buildCompanyIdPairs. The model and brand lists load lazily
 * on first read. For a few whitelisted ids with no match, the stored update-time entry and the
 * in-memory list are cleared and the lookup runs once more.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import app.remote.api.CarApi
import app.CarStatusUtils
import com.google.gson.Gson
import com.oplus.carlink.data.fusion.CloudAggregationCompanyRepository
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.fusion.AggregationCompanyModel
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import app.http.LoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import com.oplus.carlink.data.request.CloudBaseUrl

object AggregationCompanyManager {

    /** The object itself, for the callers that reach it as an instance. */
    @JvmStatic
    val instance: AggregationCompanyManager
        get() = this

    /**
     * Built on first access with 10-second connect, read and write timeouts, so
     * CarStatusUtils.applicationContext must be usable by then, and the non-null assertion throws
     * if the request bean factory returns null.
     */
    internal val cacheRepository: CacheAggregationCompanyRepository by lazy {
        val context = CarStatusUtils.applicationContext
        CacheAggregationCompanyRepository(
            context, CloudAggregationCompanyRepository(
                context.applicationContext,
                Retrofit.Builder()
                    .client(
                        OkHttpClient.Builder().addInterceptor(LoggingInterceptor())
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS).build()
                    )
                    .addConverterFactory(GsonConverterFactory.create(Gson()))
                    .baseUrl(CloudBaseUrl.resolve("https://service.example/")).build().create(CarApi::class.java),
                RequestBeanProvider(RequestBeanProvider.RequestBeanFactory.createRequestBean(context.applicationContext)!!)
            )
        )
    }

    /**
     * Null means not loaded yet, and getAggregationCompanyModels also treats an empty list as not
     * loaded, so it reloads in both cases.
     */
    private val aggregationCompanyModelsFlow =
        MutableStateFlow<List<AggregationCompanyModel>?>(null)

    // 品牌列表状态
    private val brandInfosFlow = MutableStateFlow<List<BrandInfo>?>(null)


    // 对外数据接口
    suspend fun getAggregationCompanies(
        dataTypeFlag: FlagValue<FusionFlag>,
        companyId: String,
    ): List<Pair<FusionFlag, String>> {

        // singleOrNull gives null both when nothing matches and when several models match, so
        // duplicates also fall through to the whitelist path below.
        val aggregationCompany = getAggregationCompanyModels()
            .filter { matchesId(it, dataTypeFlag, companyId) }
            .singleOrNull()
        if (aggregationCompany != null) {
            return buildCompanyIdPairs(aggregationCompany)
        }
        // Only two id/flag combinations qualify: "210000" or "210001" with a value equal to
        // CarControlFlag gives "210000", and "0001" with a value equal to CarConnectFlag gives
        // "0001"; anything else gives an empty string.
        val needSpecialCompanyId = when {
            (companyId == "210000" || companyId == "210001")
                    && dataTypeFlag.isSameValue(FusionFlag.CarControlFlag) -> {
                "210000"
            }

            companyId == "0001"
                    && dataTypeFlag.isSameValue(FusionFlag.CarConnectFlag) -> {
                "0001"
            }

            else -> {
                ""
            }
        }
        if (needSpecialCompanyId.isBlank()) {
            return mutableListOf()
        }
        // The reload also requires some existing fusion card with control company id 210000 or
        // 210001 or aggregation connect id 0001; this check does not look at which of the two
        // whitelist cases matched.
        val existFusionCard = CarFusionDataManager.getAllCarFusionDataList().firstOrNull {

            // 条件1：检查车辆控制产品ID是否符合
            val isProductCompanyId = it.carControlData?.companyId == "210000"
                    || it.carControlData?.companyId == "210001"
            // 条件2：检查聚合连接ID
            val isAggregationCompanyId = it.carConnectData?.aggregationData?.companyId == "0001"
            isProductCompanyId || isAggregationCompanyId
        }
        if (existFusionCard == null) {
            return mutableListOf()
        }

        LogUtils2.logDebugLong("AggregationCompanyManager", "whitelist companyId: $companyId")

        // 清除本地缓存并重置内存数据，之后重新加载
        val repository = cacheRepository
        // Removing the update-time key and nulling the flow makes the next read skip the in-memory
        // list and go back to the cache repository.
        val cacheKey = CacheAggregationCompanyRepository.buildUpdateTimeKey("aggregation_companies")
        SpUtils.remove(repository.context, "aggregation_company", cacheKey)
        aggregationCompanyModelsFlow.value = null

        // Second and last attempt; if it still finds no single match, the caller gets an empty
        // list.
        val aggregationCompanyModel = getAggregationCompanyModels()
            .filter { matchesId(it, dataTypeFlag, companyId) }
            .singleOrNull()
        return if (aggregationCompanyModel != null) {
            buildCompanyIdPairs(aggregationCompanyModel)
        } else {
            mutableListOf()
        }
    }



    suspend fun getAggregationCompanies(
        fusionId: String?,
    ): List<Pair<FusionFlag, String>> {
        // A null fusionId matches models whose fusionId is also null.
        val aggregationCompanyModel = getAggregationCompanyModels()
            .filter { it.fusionId == fusionId }
            .singleOrNull()
        return if (aggregationCompanyModel != null) {
            buildCompanyIdPairs(aggregationCompanyModel)
        } else {
            mutableListOf()
        }
    }

    /**
     * remoteControl wins over bluetoothControl for the control flag. For example, remoteControl ""
     * with bluetoothControl "B1" and carPlusConn "C1" gives [CarControlFlag to "B1",
     * CarConnectFlag to "C1"]. Empty or null ids add no entry.
     */
    private fun buildCompanyIdPairs(model: AggregationCompanyModel): MutableList<Pair<FusionFlag, String>> {
        return mutableListOf<Pair<FusionFlag, String>>().apply {
            with(model.idMapping) {
                if (!remoteControl.isNullOrEmpty() || !bluetoothControl.isNullOrEmpty()) {
                    val remoteId = if (!remoteControl.isNullOrEmpty()) {
                        remoteControl ?: ""
                    } else {
                        bluetoothControl ?: ""
                    }
                    add(FusionFlag.CarControlFlag to remoteId)
                }
                if (!carPlusConn.isNullOrEmpty()) add(FusionFlag.CarConnectFlag to (carPlusConn ?: ""))
                if (!welvoFen.isNullOrEmpty()) add(FusionFlag.BluetoothCarKeyFlag to (welvoFen ?: ""))
                if (!nfcCCC.isNullOrEmpty()) add(FusionFlag.NfcCarKeyFlag to (nfcCCC ?: ""))
                if (!nfcPrivate.isNullOrEmpty()) add(FusionFlag.PrivateNfcCarKeyFlag to (nfcPrivate ?: ""))
            }
        }
    }

    fun matchesId(
        model: AggregationCompanyModel,
        dataTypeFlag: FlagValue<FusionFlag>,
        id: String,
    ): Boolean {
        val idMapping = model.idMapping
        // Flags are checked in this fixed order and the first one contained decides, so a value
        // holding both the control and connect flags is compared only against the control ids.
        return when {
            dataTypeFlag.containsFlag(FusionFlag.CarControlFlag) -> idMapping.remoteControl == id || idMapping.bluetoothControl == id
            dataTypeFlag.containsFlag(FusionFlag.CarConnectFlag) -> idMapping.carPlusConn == id
            dataTypeFlag.containsFlag(FusionFlag.NfcCarKeyFlag) -> idMapping.nfcCCC == id
            dataTypeFlag.containsFlag(FusionFlag.PrivateNfcCarKeyFlag) -> idMapping.nfcPrivate == id
            dataTypeFlag.containsFlag(FusionFlag.BluetoothCarKeyFlag) -> idMapping.welvoFen == id
            else -> false
        }
    }

    suspend fun getAggregationCompanyModels(): List<AggregationCompanyModel> {
        // Compare-and-set loop: it publishes the loaded list only if no other caller changed the
        // flow in between, and otherwise retries, which can call the loader again. If the loader
        // returns null, the flow stays null and an empty list is returned.
        while (true) {
            val current = aggregationCompanyModelsFlow.value
            val companies =
                current?.takeUnless { it.isEmpty() } ?: cacheRepository.loadAggregationCompanies()
            if (aggregationCompanyModelsFlow.compareAndSet(current, companies)) {
                return companies ?: mutableListOf()
            }
        }
    }

    suspend fun getBrandInfos(): List<BrandInfo> {
        // Same compare-and-set loading as getAggregationCompanyModels, applied to the brand list.
        while (true) {
            val current = brandInfosFlow.value
            val brands = current?.takeUnless { it.isEmpty() } ?: cacheRepository.loadBrandInfos()
            if (brandInfosFlow.compareAndSet(current, brands)) {
                return brands ?: mutableListOf()
            }
        }
    }
}
