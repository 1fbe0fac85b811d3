/*
 * Links remote control agents to car binding and authorization. For each connected agent,
 * `registerCallbacks` attaches an event listener, replays its queued request types and installs a
 * status checker. These paths can open the authorization screen through `showAuthDialog` or unbind
 * a car on the IO dispatcher. `confirmAuthorization` fetches the company's car list, makes sure
 * one car is current, merges each car with its cloud data and saves it through `carInfoProcessor`.
 * It reports the outcome as an `AuthResult` flow. `getOrCreateRepository` keeps one
 * `ControlSdkRepository` per company id in a local map.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.os.Binder
import app.CarStatusUtils
import app.cache.JsonCacheManager
import app.carinfo.ServiceStatusProvider
import app.control.ControlAgent
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.utils.CardRequestUtils
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.carinfo.CarInfoRepositoryFactory
import com.oplus.carlink.data.control.SdkRepositoryCache
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt
import com.oplus.carlink.data.controlsdk.ControlSdkRepository
import com.oplus.carlink.data.controlsdk.RemoteAgentsManager
import com.oplus.carlink.domain.entity.control.AuthResult
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.RequestType
import com.oplus.carlink.domain.entity.control.SwitchCarResult
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.utils.CarActivityUtils
import com.oplus.carlink.utils.ErrorHandlingUtils
import agent.AgentEventListener
import h7.RusUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * 账号处理器
 */
class CarAccountProcessor(val carInfoProcessor: CarInfoProcessor) {

    /**
     * Created on first access, which happens in `initProcessor`.
     */
    private val agentProvider by lazy { RemoteAgentsManagerKt() }

    /**
     * Keyed by company id and filled only by `getOrCreateRepository`; a concurrent map, so lookups
     * from different threads can share it.
     */
    private val repositoryCache = ConcurrentHashMap<String, ControlSdkRepository>()

    /**
     * A null agent is ignored, so callers can pass an agent lookup result straight in, even when
     * that lookup finds nothing.
     */
    fun registerCallbacks(agent: ControlAgent?) {
        if (agent == null) {
            return
        }
        agent.controlCallbacks?.add(object : AgentEventListener {
            override fun onAuth() {
                showAuthDialog(agent)
            }

            override fun onUnbind() {
                // Unbinding runs in a new scope on the IO dispatcher, so the callback returns at
                // once and does not wait for the unbind to finish.
                CoroutineScope(ioDispatcher).launch {
                    carInfoProcessor.unBindCar(agent.companyId)
                }
            }

            override fun onCarInfo(carInfo: CarInfo) {
            }

            override fun onCarControlConnected() {
                return
            }

            override fun onControlMessage(message: ControlMessage) {
                return
            }

            // Uses the application context because the callback has no context of its own.
            override fun onSubscribe() {
                val _context = CarStatusUtils.applicationContext
                LogUtils2.logInfo(TAG, "subscribe")
                CardRequestUtils.newOpenPanelAndSubscribeCardNotSuspend(_context)
            }
            override fun onSwitchCarResult(result: SwitchCarResult) {
                return
            }

            override fun onCarInfoList(carInfoList: MutableList<CarInfo>) {
                return
            }

            override fun onCarStatus(carStatus: CarStatus?) {
                return
            }

            override fun onCarStatusList(carStatusList: MutableList<CarStatus>) {
                return
            }

            // Account expiry only sets the card exposure exception flag; no car data is changed
            // here.
            override fun onAccountExpired() {
                LogUtils2.logInfo(TAG, "account expired")
                StatisticsUtils.CardExposureStatistics.exceptionState = true
            }
        })

        // Requests already recorded on the agent are handled the same way as the matching listener
        // callbacks: `AUTH` may open the auth screen, `UNBIND` unbinds on IO, and
        // `ACCOUNT_EXPIRED` sets the statistics flag. Any other type is only logged as an error.
        agent.requestTypes?.forEach {
            LogUtils2.logDebugLong(TAG, " agent? cacheRequest ")
            when (it) {
                RequestType.AUTH -> showAuthDialog(agent)
                RequestType.UNBIND -> {
                    CoroutineScope(ioDispatcher).launch {
                        carInfoProcessor.unBindCar(agent.companyId)
                    }
                }

                RequestType.ACCOUNT_EXPIRED -> {
                    LogUtils2.logInfo(TAG, "account expired")
                    StatisticsUtils.CardExposureStatistics.exceptionState = true
                }

                else -> {
                    LogUtils2.logErrorWithTag(TAG, "Wrong  request type $it ")
                }
            }
        }
        // `hasCar` returns false for a null or empty id without querying, and `isServiceReady` is
        // true once the agent's company is authorized.
        agent.checker = object : ServiceStatusProvider {
            override fun hasCar(carId: String?): Boolean {
                return if (carId.isNullOrEmpty()) {
                    false
                } else {
                    carInfoProcessor.containsCarInfo(carId, null)
                }
            }

            override fun isServiceReady(): Boolean {
                return carInfoProcessor
                    .isAuthByCompanyId(companyId = agent.companyId)
            }

        }
    }

    /**
     *  获取车辆信息并保存到本地，返回授权结果
     */
    fun confirmAuthorization(companyId: String): Flow<AuthResult> = flow {
        // The flow is cold, so this body runs once per collection. Every early exit emits one
        // failure result with the bind-failed message before returning.
        try {
            val context = CarStatusUtils.applicationContext
            val carInfoUseCase = CarInfoRepositoryFactory
                .createCarInfoRepository(context, controlType = ControlType.APP, companyId)
                ?.let { CarInfoUseCase(it) }
            val carInfoList: List<CarInfo>? = carInfoUseCase?.getCarInfoList()
            // A null repository from the factory also ends here, because the use case and then the
            // list are null.
            if (carInfoList.isNullOrEmpty()) {
                emitFailure(
                    this,
                    context.getString(R.string.toast_bind_car_fail)
                )
                return@flow
            }
            var originCurrentCar = carInfoList.firstOrNull {
                it.isCurrentCar
            }
            // 兜底逻辑：如果没有当前车辆，则设置第一个车型为当前车辆
            if (originCurrentCar == null) {
                LogUtils2.logWarning(TAG, "Force setting current car")
                carInfoList[0].isCurrentCar = true
                originCurrentCar = carInfoList[0]
            }
            // The current car is switched to the APP control type, and its company id is resolved
            // from its own id and that type. The statistics call further down uses the `companyId`
            // argument instead.
            originCurrentCar.run {
                this.controlType = ControlType.APP.type
                this.companyId =
                    RusUtils.resolveCarControlCompanyId(this.companyId, this.controlType)
            }
            val cloudCarInfo = carInfoProcessor
                .loadCloudCarInfo(originCurrentCar)
            if (cloudCarInfo == null) {
                emitFailure(
                    this,
                    context.getString(R.string.toast_bind_car_fail)
                )
                return@flow
            }
            val cacheCarInfoList = CarControlUtils
                .convertCarInfoList(originCurrentCar, cloudCarInfo)
            val isSaveSuccess =
                carInfoProcessor.saveOrUpdateCarInfoInToDb(listOf(cacheCarInfoList))
            // The current car id is set and success is reported only after the save succeeds. The
            // success message is the JSON of the current car, not a display text.
            if (isSaveSuccess) {
                carInfoProcessor.setCurrentCarById(cacheCarInfoList.carId)
                emitAuthResult(
                    true,
                    this,
                    JsonCacheManager.toJson(originCurrentCar),
                    originCurrentCar.carId,
                    companyId
                )
            } else {
                emitFailure(this, context.getString(R.string.toast_bind_car_fail))
            }
            // The remaining cars are saved after the result has been emitted. A car whose cloud
            // data is null is skipped, and the save result is not checked.
            for (i in carInfoList) {
                if (!i.isCurrentCar) {
                    i.run {
                        this.controlType = ControlType.APP.type
                        this.companyId =
                            RusUtils.resolveCarControlCompanyId(
                                this.companyId,
                                this.controlType
                            )
                    }
                    val cloudCarInfoList = carInfoProcessor
                        .loadCloudCarInfo(i)
                    if (cloudCarInfoList != null) {
                        val cacheCarInfo =
                            CarControlUtils.convertCarInfoList(i, cloudCarInfoList)
                        carInfoProcessor.saveOrUpdateCarInfoInToDb(listOf(cacheCarInfo))
                    }
                }
            }
        } catch (exception: Exception) {
            LogUtils2.logErrorWithTag(TAG, "something error when upload carInfo. " + exception.message)
            val context = CarStatusUtils.applicationContext
            emitFailure(
                this,
                ErrorHandlingUtils.getErrorMessage(
                    exception, context.getString(R.string.toast_bind_car_fail)
                )
            )
        }
    }

    private fun showAuthDialog(agent: ControlAgent) {
        LogUtils2.logInfo(TAG, "Show auth dialog:, current pid: " + Binder.getCallingPid())
        val context = CarStatusUtils.applicationContext
        // Missing feature support ends the call before any coroutine starts; the check defaults to
        // enabled.
        val isSupport = AppUtils.isFeatureEnabled(context, "os.carlink.carcontrol", true)
        if (!isSupport) {
            LogUtils2.logDebugLong(TAG, "isOsFeatureSupported is false")
            return
        }
        CoroutineScope(ioDispatcher).launch {
            // If the saved RUS settings have not been loaded yet, they are loaded first. Then
            // `waitForRus2` is awaited before the company's entry is read.
            val disableAuthFromApp = RusUtils.disableAuthFromApp
            if (disableAuthFromApp.isEmpty()) {
                RusUtils.loadSavedData(CarStatusUtils.applicationContext)
            }
            RusUtils.waitForRus2()
            // For a company flagged in `disableAuthFromApp`, the auth screen opens only when
            // `getFromOrigin` is non-zero. Otherwise it opens only if the company is not yet
            // authorized.
            if (disableAuthFromApp[agent.companyId] == true) {
                // 决定RUS还屏蔽拉取授权页
                if (CarActivityUtils.getFromOrigin() != 0) {
                    CarControlUtils.startAuthActivity(context, agent)
                } else {
                    LogUtils2.logInfo(TAG, "current is not in auth status, just return")
                }
            } else {
                if (!carInfoProcessor.isAuthByCompanyId(agent.companyId)) {
                    CarControlUtils.startAuthActivity(context, agent)
                } else {
                    LogUtils2.logInfo(TAG, "current has car bind, just return")
                }
            }
        }
    }

    /**
     * Returns the cached repository. On a miss, it takes one from `SdkRepositoryCache` and stores
     * it under the same id for later calls.
     */
    fun getOrCreateRepository(companyId: String): ControlSdkRepository {
        return repositoryCache[companyId] ?: SdkRepositoryCache.getRepository(companyId).also {
            repositoryCache[companyId] = it
        }
    }

    /**
     * Agents that are already connected are registered first. The listener then registers agents
     * that connect later, and disconnect events are only logged. Each agent is looked up in the
     * `RemoteAgentsManager` singleton by company id, and a missing entry is dropped by
     * `registerCallbacks`.
     */
    fun initProcessor() {
        agentProvider.getAgents().filter {
            it.connected
        }.forEach {
            registerCallbacks(
                RemoteAgentsManager.getInstance().agents[it.companyId]
            )
        }
        agentProvider.addListener { clientCompanyId, connected ->
            LogUtils2.logInfo(TAG, "connected by $clientCompanyId, connected? $connected")
            if (connected) {
                registerCallbacks(RemoteAgentsManager.getInstance().agents[clientCompanyId])
            }
        }
    }

    /**
     * Failure statistics are sent with an empty car id and company id because no car was bound.
     */
    private suspend fun emitFailure(
        flow: FlowCollector<AuthResult>,
        message: String
    ) = emitAuthResult(false, flow, message, "", "")

    private suspend fun emitAuthResult(
        success: Boolean,
        flow: FlowCollector<AuthResult>,
        message: String,
        carId: String,
        companyId: String,
    ) {
        // 结果码：2 授权成功，3 授权失败
        if (success) {
            // Statistics are uploaded before the emit, so they are sent even if the collector then
            // fails.
            StatisticsUtils.ConnectStatistics.uploadCompanyResult(
                result = "success",
                companyId = companyId,
                carId = carId,
            )
            flow.emit(AuthResult(2, message))
        } else {
            StatisticsUtils.ConnectStatistics.uploadCompanyResult(
                result = "fail",
                companyId = companyId,
                carId = carId,
            )
            flow.emit(AuthResult(3, message))
        }
    }

    companion object {
        private const val TAG = "CarAccountProcessor"
    }

    /**
     * The shared dispatcher for every coroutine launched here. It is initialized at construction,
     * before any callback can run.
     */
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
}
