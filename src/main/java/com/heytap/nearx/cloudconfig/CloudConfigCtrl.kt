/*
 * Creates and runs one cloud configuration controller per product and build key. Builder.build
 * either reuses a live cached instance or constructs a new one, registers its runtime components,
 * and calls init, which runs cloudInit on an IO thread when called from the main thread. cloudInit
 * validates local and default configs through DataSourceManager and then fetches from the network.
 * Service interfaces become proxies through ProxyManager, and each config id gets one
 * EntityProvider in configsCache, refreshed by an observer on its ConfigTrace. Every successful
 * update stamps lastCheckUpdateTime, which throttles both ordinary and gateway-triggered checks.
 */
package com.heytap.nearx.cloudconfig

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.anotation.AnnotationParser
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.api.DefaultStatisticHandler
import com.heytap.nearx.cloudconfig.api.EntityAdapter
import com.heytap.nearx.cloudconfig.api.EntityConverter
import com.heytap.nearx.cloudconfig.api.EntityProvider
import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.api.ICloudConfig
import com.heytap.nearx.cloudconfig.api.ICloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.IConfigStateListener
import com.heytap.nearx.cloudconfig.api.IHardcodeSources
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryBuilder
import com.heytap.nearx.cloudconfig.bean.isExist
import com.heytap.nearx.cloudconfig.bean.isSuccess
import com.heytap.nearx.cloudconfig.datasource.DataSourceManager
import com.heytap.nearx.cloudconfig.datasource.DirConfig
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.device.BuildKey
import com.heytap.nearx.cloudconfig.device.DeviceInfo
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.cloudconfig.impl.EntitiesAdapterImpl
import com.heytap.nearx.cloudconfig.impl.EntityConverterImpl
import com.heytap.nearx.cloudconfig.impl.EntityDBProvider
import com.heytap.nearx.cloudconfig.impl.EntityFileProvider
import com.heytap.nearx.cloudconfig.impl.EntityPluginFileProvider
import com.heytap.nearx.cloudconfig.impl.FileServiceImpl
import com.heytap.nearx.cloudconfig.impl.FixedAreaCodeHost
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler
import com.heytap.nearx.cloudconfig.proxy.ProxyManager
import com.heytap.nearx.cloudconfig.receiver.NetStateChangeReceiver
import com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.cloudconfig.retry.IRetryPolicy
import com.heytap.nearx.cloudconfig.stat.Const
import com.heytap.nearx.cloudconfig.stat.TrackExceptionState
import com.heytap.nearx.cloudconfig.util.LogUtils
import com.heytap.nearx.cloudconfig.util.ProcessProperties
import com.heytap.nearx.cloudconfig.util.getStorageContext
import com.heytap.nearx.cloudconfig.util.isMainThread
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.INetworkCallback
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import logging.Logger

/**
 * The constructor is private, so instances come only from Builder.build, which registers
 * components and parsers before calling init. One object serves both the control interface and the
 * config interface.
 */
class CloudConfigCtrl private constructor(
        val context: Context,
        private val apiEnv: Env,
        val logger: Logger,
        statisticRatio: Int,
        factory: EntityProvider.Factory<out Any?>,
        convertFactory: EntityConverter.Factory,
        adaptFactories: MutableList<EntityAdapter.Factory>,
        private val localConfigs: MutableList<IHardcodeSources>,
        private val defaultModule: MutableList<Class<*>>,
        private val productId: String,
        configDir: String,
        private val conditions: MatchConditions,
        val fireUntilFetched: Boolean = false,
        private val networkChangeUpdateSwitch: Boolean = false,
        processName: String,
        var isGatewayUpdate: Boolean = false
) : ICloudConfigCtrl, ICloudConfig {
    /**
     * The three factory fields are kept so that Builder.mergeInstance can compare a later
     * builder's factories with the ones this instance was built with.
     */
    private val providerFactory: EntityProvider.Factory<out Any?> = factory
    private val entityConverterFactory: EntityConverter.Factory = convertFactory
    private val adapterFactories: MutableList<EntityAdapter.Factory> = adaptFactories
    /**
     * Ordered list walked by nextEntityConverter; the first factory that returns a non-null
     * converter wins.
     */
    private val converterFactories: List<EntityConverter.ConverterFactory>
    private val proxyManager: ProxyManager
    private val runtimeComponents: NearXServiceManager = NearXServiceManager()
    /**
     * Holds one provider per config id. newEntityProvider fills it, onConfigItemChecked replaces
     * entries whose provider class does not match the reported type, and destroy clears it.
     */
    private val configsCache: ConcurrentHashMap<String, EntityProvider<out Any?>> = ConcurrentHashMap()
    private val dataSourceManager: DataSourceManager
    private val dirConfig: DirConfig
    /**
     * Set by the cloudInit callback. While it is false, newEntityProvider and
     * preloadIfConfigUnExists skip preloading.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Non-null only when networkChangeUpdateSwitch was on during cloudInit; destroy unregisters it
     * and sets it back to null.
     */
    private var mNetStateChangeReceiver: NetStateChangeReceiver? = null

    /**
     * dirConfig must exist before DataSourceManager.create, which receives it, and ProxyManager is
     * given this same, partly constructed controller.
     */
    init {
        converterFactories = com.google.gson.internal.b_2.n(EntityConverterImpl.coreEntityFactory)
        proxyManager = ProxyManager(this)
        dirConfig = DirConfig(context, this.apiEnv, productId, configDir, conditions.toString(), logger, networkChangeUpdateSwitch, processName)
        dataSourceManager = DataSourceManager.create(
          this,
          productId,
          statisticRatio,
          dirConfig,
          conditions
        )
    }

    override fun fileService(): FileServiceImpl = proxyManager.fileService

    /**
     * Runs only while the network is available and the gateway interval has passed since the last
     * successful update. Gateway mode must be enabled, and the update is forced only for a newer
     * version: with a stored version of 5, a notified 6 fetches, while 5 or 4 does nothing.
     */
    @Synchronized
    override fun notifyProductUpdated(productVersion: Int) {
        print("notify Update :productId $productId, new version $productVersion")
        if (isNetworkAvailable() && isMinGatewayRequestInterval()) {
            if (!isGatewayUpdate) {
                print("isGatewayUpdate为false,请开启setGatewayUpdate设置网关更新接口")
            } else if (productVersion > dirConfig.productVersion()) {
                innerForceUpdate()
            }
        }
    }

    /**
     * Types 1, 2 and 3 are checked against the DB, file and plugin-file provider classes. When the
     * cached provider is missing or of another class, newEntityProvider runs with oldInType true,
     * so the cache is bypassed and the entry is overwritten. Any other type is only logged.
     */
    override fun onConfigItemChecked(configType: Int, configId: String, configVersion: Int) {
        print(
          "onConfigChecked: NetWork configType:$configType, " +
            "configId:$configId, version:$configVersion",
          "ConfigState"
        )
        when (configType) {
            1 -> {
                if (!(configsCache[configId] is EntityDBProvider)) {
                    newEntityProvider(configId, 1, true)
                }
            }
            2 -> {
                if (!(configsCache[configId] is EntityFileProvider)) {
                    newEntityProvider(configId, 2, true)
                }
            }
            3 -> {
                if (!(configsCache[configId] is EntityPluginFileProvider)) {
                    newEntityProvider(configId, 3, true)
                }
            }
            else -> print(
              "NewWork excation configType：$configType,configId:$configId,version:$configVersion",
              "ConfigCheck"
            )
        }
    }

    /**
     * Forwarded only when an ExceptionHandler component is registered; otherwise the exception is
     * dropped.
     */
    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        getComponent(ExceptionHandler::class.java)?.onUnexpectedException(msg, throwable)
    }

    /**
     * 修改传入的全局维度值，主动进行更新
     */
    @Synchronized
    override fun notifyConditionDimenChanged(conditionId: Int) {
        dataSourceManager.changeConditions(conditionId)
        // checkUpdate still requires network and applies MIN_UPDATE_INTERVAL, so a dimension
        // change within two minutes of a successful update does not fetch.
        checkUpdate()
    }

    override fun <T> create(service: Class<T>): T = proxyManager.newProxy(service)

    /**
     * Unregisters the receiver only if one was registered, and nulls it so that a second destroy
     * does not unregister again.
     */
    override fun destroy() {
        configsCache.clear()
        proxyManager.clear()
        dataSourceManager.destroy()
        mNetStateChangeReceiver?.let {
            context.unregisterReceiver(it)
            mNetStateChangeReceiver = null
        }
    }

    override fun debuggable(): Boolean = apiEnv.isDebug()

    override fun <T> regComponent(clazz: Class<T>, service: T) {
        runtimeComponents.registerService(clazz, service)
    }

    override fun <T> getComponent(clazz: Class<T>): T? = runtimeComponents.getService(clazz)

    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // Builder.build always registers a StatisticHandler, either the caller's or
        // DefaultStatisticHandler, so the event reaches a handler for built instances.
        getComponent(StatisticHandler::class.java)?.recordCustomEvent(context, 20246, categoryId, eventId, map)
    }

    /**
     * Pairs the product id with the product version currently stored by dirConfig.
     */
    override fun productVersion(): Pair<String, Int> = productId to dirConfig.productVersion()

    override fun conditions(): Map<String, String> = dataSourceManager.matchConditionsMap()

    /**
     * Called from mergeInstance when a cached instance is reused. Null or empty input returns at
     * once. Otherwise the classes' config ids go to DataSourceManager and an update is checked,
     * unless gateway mode holds a stored version: with gateway mode on, version 3 skips the check,
     * while version 0 still checks.
     */
    private fun appendDefaultConfigs(clazz: Array<out Class<*>>?) {
        if (clazz.isNullOrEmpty()) {
            return
        }
        dataSourceManager.onConfigBuild(clazz.map {
            innerConfigInfo(it).first
        })
        if (!isGatewayUpdate || dirConfig.productVersion() == 0) {
            checkUpdate()
        }
    }

    /**
     * Must run off the main thread; init arranges this. It needs the components registered in
     * Builder.build, which runs before init.
     */
    private fun cloudInit() {
        (getComponent(AreaHost::class.java))?.let { areaHost ->
            areaHost.onAttach(this)
        }

        // to check whether need to register broadcast receiver
        if (networkChangeUpdateSwitch) {
            // The broadcast permission limits senders to apps holding CHANGE_NETWORK_STATE. From
            // API 33 an explicit export flag is required, so the five-argument overload is used
            // there.
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            mNetStateChangeReceiver = NetStateChangeReceiver(this, dirConfig)
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mNetStateChangeReceiver, filter, Manifest.permission.CHANGE_NETWORK_STATE, null, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(mNetStateChangeReceiver, filter, Manifest.permission.CHANGE_NETWORK_STATE, null)
            }
        }

        TrackExceptionState.registerExceptionCollector(context, "2.4.0.4")

        //apply retry policy
        getComponent(IRetryPolicy::class.java)?.attach(this, context, conditions.toMap())

        // validate local and default module config files, then check for updates if necessary.
        dataSourceManager.validateLocalConfigs(context, localConfigs, defaultModule.map {
            // Default module classes are reduced to their config ids through ProxyManager before
            // validation.
            innerConfigInfo(it).first
        }) { _, stateListener: () -> Unit ->
            if (!fireUntilFetched) {
                isInitialized.set(true)
            }
            stateListener()
            var net = false
            // A fetch is tried only when the network is up and either gateway mode is off or no
            // product version is stored yet.
            if (isNetworkAvailable() && (!isGatewayUpdate || dirConfig.productVersion() == 0)) {
                net = innerForceUpdate()
                // compareAndSet turns the flag on whether the fetch succeeded or not, so
                // fireUntilFetched waits only for the first attempt to end.
                isInitialized.compareAndSet(false, true)
                print("on ConfigInstance initialized , net checkUpdating ${if (net) "success" else "failed"}, and fireUntilFetched[$fireUntilFetched]\n")
            } else {
                isInitialized.compareAndSet(false, true)
            }
            // Both a failed fetch and a skipped fetch lead to callOnCheckFailed.
            if (!net) {
                dataSourceManager.callOnCheckFailed()
            }
        }
    }

    internal fun isInitialized(): Boolean = isInitialized.get()

    /**
     * From the main thread, cloudInit is posted to the Scheduler IO executor and build returns at
     * once. From any other thread, it runs synchronously inside build.
     */
    private fun init() {
        if (isMainThread()) {
            Scheduler.executeIO(Runnable {
                LogUtils.d("CloudConfigCtrl", " running Main Thread")
                cloudInit()
            })
        } else {
            LogUtils.d("CloudConfigCtrl", "running IO Thread")
            cloudInit()
        }
    }

    fun configStateListener(): IConfigStateListener = dataSourceManager.stateListener

    /**
     * An empty configId only logs a warning; a proxy is still returned, but no config info is
     * registered for the service.
     */
    fun <T> create(service: Class<T>, configId: String, moduleVersion: Int = 0): T {
        if (configId.isNotEmpty()) {
            proxyManager.registerConfigInfo(service, configId, moduleVersion)
        } else {
            logger.warn(
              "Create",
              "create方法中配置项config_code 参数没有设置，请检查设置..."
            )
        }
        return proxyManager.newProxy(service, configId, moduleVersion)
    }

    override fun checkUpdate(): Boolean = checkUpdate(false)

    /**
     * ignoreInterval bypasses MIN_UPDATE_INTERVAL but not the network check. The result is false
     * when offline, throttled, or when the update fails.
     */
    internal fun checkUpdate(ignoreInterval: Boolean): Boolean {
        if (isNetworkAvailable() && isMinCheckUpdateInterval(ignoreInterval)) {
            if (innerForceUpdate()) {
                return true
            }
        }
        return false
    }

    /**
     * Each call gets a fresh dependency list by default. Only success stamps lastCheckUpdateTime,
     * so failed checks never start the throttle window.
     */
    private fun innerForceUpdate(dependencies: MutableList<String> = CopyOnWriteArrayList<String>()): Boolean {
        val success = dataSourceManager.checkUpdate(context, dependencies)
        if (success) {
            lastCheckUpdateTime = System.currentTimeMillis()
        }
        return success
    }

    fun <In, Out> entityConverter(inType: Type, outType: Type): EntityConverter<In, Out> {
        return nextEntityConverter(null, inType, outType)
    }

    fun entityAdapter(returnType: Type, annotations: Array<Annotation>): EntityAdapter<*, *> {
        return nextEntityAdapter(null, returnType, annotations)
    }

    /**
     * indexOf returns -1 when skipPast is null or absent, so the search starts at index 0.
     * Example: with three factories and skipPast at index 1, start is 2; only the third is tried,
     * and the error lists the first two as skipped.
     */
    private fun <In, Out> nextEntityConverter(
            skipPast: EntityConverter.ConverterFactory?,
            inType: Type,
            outType: Type
    ): EntityConverter<In, Out> {
        val start = converterFactories.indexOf(skipPast) + 1
        var i = start
        val count = converterFactories.size
        while (i < count) {
            // Unchecked cast: the factory's converter is assumed to match the caller's In and Out
            // types.
            val adapter = converterFactories[i].createConverter(this, inType, outType) as EntityConverter<In, Out>?
            adapter?.let { return adapter }
            i++
        }

        // Reached only when no factory from start onward produced a converter; the message names
        // every skipped and tried factory class.
        val builder = StringBuilder("Could not locate converter from ").append(inType)
                .append(" to ").append(outType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            var skipped = 0
            while (skipped < start) {
                builder.append("\n   * ").append(converterFactories[skipped].javaClass.name)
                skipped++
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        i = start
        while (i < count) {
            builder.append("\n   * ").append(converterFactories[i].javaClass.name)
            i++
        }

        throw  IllegalArgumentException(builder.toString())
    }

    /**
     * Mirrors nextEntityConverter for adapter factories. A null returnType or null annotations
     * throws IllegalArgumentException through requireNotNull before the search starts.
     */
    private fun nextEntityAdapter(
            skipPast: EntityAdapter.Factory?,
            returnType: Type?,
            annotations: Array<Annotation>?
    ): EntityAdapter<*, *> {

        requireNotNull(returnType) { "returnType == null" }
        requireNotNull(annotations) { "annotations == null" }

        val start = adapterFactories.indexOf(skipPast) + 1
        var i = start
        val count = adapterFactories.size
        while (i < count) {
            // The first non-null adapter wins, so list order decides precedence.
            // appendEntityAdapter can insert a factory ahead of existing ones.
            val adapter = adapterFactories[i].get(returnType, annotations, this)
            adapter?.let { return adapter }
            i++
        }

        val builder = StringBuilder("Could not locate call adapter for ").append(returnType)
                .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            var skipped = 0
            while (skipped < start) {
                builder.append("\n   * ").append(adapterFactories[skipped].javaClass.name)
                skipped++
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        i = start
        while (i < count) {
            builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
            i++
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Uses the single entityConverterFactory, not the converterFactories list searched by
     * entityConverter. The cast to CoreEntity input is unchecked.
     */
    internal fun <T> newEntityConverter(type: Type, annotations: Array<Annotation>): EntityConverter<CoreEntity, T> {
        return entityConverterFactory.entityConverter(type, annotations, this) as EntityConverter<CoreEntity, T>
    }

    /**
     * The pair's first element is the config id used as the key of configsCache and
     * DataSourceManager registrations.
     */
    fun innerConfigInfo(service: Class<*>): Pair<String, Int> = proxyManager.configInfo(service)

    internal fun <H> parseParamsHandler(method: Method, p: Int, type: Type, annotations: Array<Annotation>, parameter: Annotation): ParameterHandler<H> =
            proxyManager.parseParamsHandler(method, p, type, annotations, parameter)

    /**
     * A cached provider is returned unless oldInType forces a rebuild. A rebuilt provider replaces
     * the cache entry, is watched by the file service, and listens to its trace.
     */
    internal fun newEntityProvider(configId: String, configType: Int, oldInType: Boolean = false): EntityProvider<out Any?> {
        return if (!oldInType && configsCache.containsKey(configId)) {
            configsCache[configId]!!
        } else {
            val configTrace = trace(configId)
            // An existing type on the trace is kept. For example, a trace already at type 2 stays
            // 2 when this is called with type 1.
            if (configTrace.configType == 0) {
                configTrace.configType = configType
            }

            // to check whether need to begin preloading
            if (isInitialized.get() && configTrace.needPreload()) {
                preloadIfConfigUnExists(configId)
            }

            val dataProvider = providerFactory.newEntityProvider(context, configTrace)
            // The provider is told about a change only when the trace state counts as existing or
            // successful; other states are ignored.
            configTrace.registerObserver {
                if (isExist(configTrace.state) || isSuccess(configTrace.state)) {
                    dataProvider.onConfigChanged(configTrace.configId, configTrace.configVersion, configTrace.configPath)
                }
            }
            proxyManager.fileService.watch(dataProvider)
            configsCache[configId] = dataProvider
            dataProvider
        }
    }

    /**
     * Does nothing before initialization; afterwards DataSourceManager is told whether the network
     * is currently available.
     */
    internal fun preloadIfConfigUnExists(configId: String) {
        if (!isInitialized.get()) {
            return
        }
        dataSourceManager.preloadIfConfigUnExists(
          context,
          configId,
          isNetworkAvailable()
        )
    }

    /**
     * Returns false when no INetworkCallback component is registered, as well as when the callback
     * reports no network.
     */
    fun isNetworkAvailable(): Boolean {
        getComponent(INetworkCallback::class.java)?.let {
            if (it.isNetworkAvailable()) {
                return true
            }
        }
        return false
    }

    fun trace(configId: String): ConfigTrace = dataSourceManager.stateListener.trace(configId)

    /**
     * Starts at 0, so the first check passes both interval tests. It is shared by
     * isMinCheckUpdateInterval and isMinGatewayRequestInterval.
     */
    private var lastCheckUpdateTime: Long = 0

    /**
     * Returns false when the last successful update was within [MIN_UPDATE_INTERVAL] and the check is not forced.
     */
    private fun isMinCheckUpdateInterval(forceCheck: Boolean): Boolean {
        // Example: MIN_UPDATE_INTERVAL is 120000 ms. A check 90 s after a success gives 90000,
        // which is not greater, so without forceCheck it logs and returns false.
        return if (System.currentTimeMillis() - lastCheckUpdateTime > MIN_UPDATE_INTERVAL || forceCheck) {
            true
        } else {
            error(
              "you has already requested in last ${MIN_UPDATE_INTERVAL / 1000} seconds from CheckUpdate",
              "Update($productId)"
            )
            false
        }
    }

    /**
     * Returns false when the last successful update was within [MIN_REQUEST_INTERVAL_GATEWAY].
     */
    private fun isMinGatewayRequestInterval(): Boolean {
        // Default window is 3600000 ms. Because lastCheckUpdateTime also moves on ordinary
        // updates, a recent checkUpdate blocks gateway notifications too.
        return if (System.currentTimeMillis() - lastCheckUpdateTime > MIN_REQUEST_INTERVAL_GATEWAY) {
            true
        } else {
            error(
              "you has already requested in last ${MIN_REQUEST_INTERVAL_GATEWAY / 1000} seconds [Gateway version checker] form Gateway",
              "Update($productId)"
            )
            false
        }
    }

    /**
     * Collects settings; build either reuses a cached instance for the same build key or wires up
     * a new one.
     */
    class Builder {
        private var apiEnv: Env = Env.RELEASE
        private var productId: String = ""
        private var configDir: String = ""
        private var localConfigs: MutableList<IHardcodeSources> = CopyOnWriteArrayList()
        private var defaultModule: Array<out Class<*>>? = null
        private var areaCode: AreaCode = AreaCode.CN
        private var areaHost: AreaHost? = null
        private var dataProviderFactory: EntityProvider.Factory<*> = EntityProvider.DEFALUT
        private var entityConverterFactory: EntityConverter.Factory = EntityConverterImpl.DEFAULT
        /**
         * Starts with EntitiesAdapterImpl.FACTORY, so factories added by addAdapterFactory are
         * tried after it.
         */
        private var entityAdaptFactories: MutableList<EntityAdapter.Factory> = CopyOnWriteArrayList<EntityAdapter.Factory>().apply {
            add(EntitiesAdapterImpl.FACTORY)
        }
        private var statisticHandler: StatisticHandler? = null
        private var statisticRatio = 100
        private var fireUntilFetched = false
        private var logLevel: LogLevel? = LogLevel.LEVEL_ERROR
        private var logHooker: Logger.LogCallback? = null
        private var exceptionHandler: ExceptionHandler? = null
        private var httpClient: ICloudHttpClient? = ICloudHttpClient.DEFAULT
        private var networkCallback: INetworkCallback? = INetworkCallback.DEFAULT
        private var apkBuildInfo: ApkBuildInfo = ApkBuildInfo()
        private var assetConfigs: Array<out String>? = null
        private var mIRetryPolicy: IRetryPolicy? = null
        private var configParser: ConfigParser? = ConfigParser.DEFAULT
        private var switch: Boolean = false
        private var mProcessName: String = ""
        private var isGatewayUpdate: Boolean = false

        /**
         * Also writes the global Const.PRODUCTD, so the last builder to set a product id wins
         * there.
         */
        fun productId(productId: String): Builder = apply {
            Const.PRODUCTD = productId
            this.productId = productId
        }

        fun apiEnv(env: Env): Builder = apply {
            this.apiEnv = env
            // A debug env raises the log level to verbose. A later logLevel call overrides this,
            // while an earlier one is overridden.
            if (env.isDebug()) logLevel(LogLevel.LEVEL_VERBOSE)
        }

        fun areaCode(areaCode: AreaCode): Builder = apply {
            this.areaCode = areaCode
        }

        /**
         * Shares the areaHost field with areaHost(); whichever call comes last decides the host.
         */
        fun configUpdateUrl(url: String): Builder = apply {
            this.areaHost = FixedAreaCodeHost(url)
        }

        fun configDir(dir: String): Builder = apply {
            configDir = dir
        }

        /**
         * Only names are stored here; build wraps each file as a hardcode source that reads the
         * asset when its bytes are requested.
         */
        fun localAssetConfigs(vararg localConfigs: String): Builder = apply {
            assetConfigs = localConfigs
        }

        /**
         * Repeated calls accumulate sources in the same list.
         */
        fun hardcodeConfigs(vararg configs: IHardcodeSources): Builder = apply {
            this.localConfigs.addAll(configs.toList())
        }

        /**
         * set default config modules of this cloud instance
         * @param clazz default config module classes
         */
        fun defaultConfigs(vararg clazz: Class<*>): Builder = apply {
            defaultModule = clazz
        }

        /**
         * A null parser keeps the parser already set, but the module classes are always replaced.
         */
        fun defaultConfigs(configParser: ConfigParser? = null, vararg clazz: Class<*>): Builder = apply {
            defaultModule = clazz
            if (configParser != null) {
                this.configParser = configParser
            }
        }

        fun entityProviderFactory(factory: EntityProvider.Factory<*>): Builder = apply {
            dataProviderFactory = factory
        }

        fun convertFactory(factory: EntityConverter.Factory): Builder = apply {
            entityConverterFactory = factory
        }

        fun addAdapterFactory(factory: EntityAdapter.Factory): Builder = apply {
            entityAdaptFactories.add(factory)
        }

        fun areaHost(areaHost: AreaHost): Builder = apply {
            this.areaHost = areaHost
        }

        fun networkCallback(networkCallback: INetworkCallback): Builder = apply {
            this.networkCallback = networkCallback
        }

        /**
         * Sets the Scheduler IO executor globally, affecting every instance, not just this
         * builder's.
         */
        fun executorService(executorService: ExecutorService): Builder = apply {
            Scheduler.ioExecutor(executorService)
        }

        fun fireUntilFetched(): Builder = apply {
            fireUntilFetched = true
        }

        @JvmOverloads
        fun statisticHandler(statisticHandler: StatisticHandler, sampleRatio: Int = 100): Builder = apply {
            this.statisticHandler = statisticHandler
            statisticRatio = min(max(1, sampleRatio), 100)
        }

        fun exceptionHandler(exceptionHandler: ExceptionHandler): Builder = apply {
            this.exceptionHandler = exceptionHandler
        }

        fun setHttpClient(client: ICloudHttpClient): Builder = apply {
            httpClient = client
        }

        fun logLevel(logLevel: LogLevel): Builder = apply {
            this.logLevel = logLevel
        }

        fun logHook(hook: Logger.LogCallback): Builder = apply {
            this.logHooker = hook
        }

        fun setBuildInfo(params: ApkBuildInfo): Builder = apply {
            apkBuildInfo = params
        }

        fun setProcessName(processName: String): Builder = apply {
            mProcessName = processName
        }

        fun setRetryPolicy(mIRetryPolicy: IRetryPolicy): Builder = apply {
            this.mIRetryPolicy = mIRetryPolicy
        }

        fun setNetWorkChangeUpdate(): Builder = apply {
            switch = true
        }

        fun setGatewayUpdate(): Builder = apply {
            isGatewayUpdate = true
        }

        /**
         * Seconds are converted to milliseconds in a companion var, so the change applies to all
         * instances. Inputs above 2147483 overflow Int.
         */
        fun setIntervalTime(interval: Int): Builder = apply {
            MIN_REQUEST_INTERVAL_GATEWAY = interval * 1000
            LogUtils.d("CloudConfigCtrl", "MIN_REQUEST_INTERVAL_GATEWAY is ${MIN_REQUEST_INTERVAL_GATEWAY/1000} seconds")
        }

        /**
         * The lock is this builder only; instances from different builders are coordinated solely
         * by the concurrent ccMap.
         */
        @Synchronized
        fun build(context: Context): CloudConfigCtrl {
            if (productId.isBlank()) {
                throw IllegalArgumentException("ensure you have set correct product id before use configs!")
            }

            // The map holds weak references, so once a cached instance has been garbage collected,
            // a new one is built for the same key.
            val buildKey = apkBuildInfo.buildKey(productId)

            val cachedInstance: CloudConfigCtrl? = ccMap[buildKey]?.get()
            // On reuse, only the log hook, the config parser and the default configs from this
            // builder are applied; other settings only produce error logs in mergeInstance.
            if (null != cachedInstance) {
                mergeInstance(cachedInstance)
                return cachedInstance
            }

            // Without an explicit host, a debug env uses its fixed test URL and a release env
            // derives the host from areaCode.
            if (null == areaHost) {
                areaHost = if (apiEnv.isDebug()) {
                    FixedAreaCodeHost(apiEnv.testUpdateUrl())
                } else {
                    areaCode.areaHost()
                }
            }

            assetConfigs?.let {
                localConfigs.addAll(it.map { file ->
                    object : IHardcodeSources {
                        override fun sourceBytes(): ByteArray {
                            // The application context is used, and the asset is opened only when
                            // sourceBytes is called, not during build.
                            val actx = context.applicationContext
                            val ins = actx.assets.open(file)
                            val bs = androidx.core.util.b_2.P(ins)
                            ins.close()
                            return bs
                        }
                    }
                })
            }

            // The log level is never null here, since its default and setter are non-null.
            // LogUtils.attach is global, so the most recently built instance's logger receives
            // LogUtils output.
            val logger = Logger(logLevel!!, "NearX.CloudConfig($productId)")
            logHooker?.let { logger.logHook = it }

            LogUtils.attach(logger)

            // Falls back to the given context when getStorageContext returns null.
            val storageContext = context.getStorageContext()
            val instance = CloudConfigCtrl(
              storageContext ?: context,
              apiEnv, logger, statisticRatio,
              dataProviderFactory,
              entityConverterFactory,
              entityAdaptFactories,
              localConfigs,
              defaultModule?.toMutableList() ?: CopyOnWriteArrayList(),
              productId,
              configDir,
              apkBuildInfo.let {
                  val deviceInfo = DeviceInfo(context)

                  // An explicitly set process name wins; otherwise the one from ProcessProperties
                  // is used, or an empty string if that returns null.
                  val processName = mProcessName.run {
                      if (mProcessName.length > 0) {
                          mProcessName
                      } else {
                          ProcessProperties.getProcessName(context) ?: ""
                      }
                  }

                  // The region must be non-null; it is trimmed and upper-cased. adg keeps its last
                  // four digits, so 123456 becomes 3456. Custom params are copied into a new
                  // mutable map.
                  MatchConditions(processName, it.region!!.trim().uppercase(), deviceInfo.packageName, deviceInfo.versionCode, it.buildNo, it.channelId, romVersion = deviceInfo.romVersion, adg = it.adg % 10000, customParams = it.customParams.toMutableMap())
              },
              fireUntilFetched, switch, mProcessName,
              isGatewayUpdate
            )

            // All components are registered before init so that cloudInit and the first updates
            // can find them.
            instance.regComponent(
              StatisticHandler::class.java,
              statisticHandler
                ?: DefaultStatisticHandler(context.applicationContext, logger)
            )

            exceptionHandler?.let { instance.regComponent(ExceptionHandler::class.java, it) }
            instance.regComponent(ICloudHttpClient::class.java, httpClient!!)
            instance.regComponent(AreaHost::class.java, areaHost!!)
            instance.regComponent(
              IRetryPolicy::class.java,
              mIRetryPolicy ?: DefaultRetryPolicy()
            )
            networkCallback?.let { instance.regComponent(INetworkCallback::class.java, it) }

            // The config parser is registered before init, since cloudInit resolves default module
            // config ids through ProxyManager.
            defaultModule?.let { if (it.isNotEmpty()) instance.registerConfigParser(configParser, *it) }
            instance.init()

            // The instance is cached only after init has started or finished, keyed by buildKey.
            ccMap[buildKey] = WeakReference<CloudConfigCtrl>(instance)
            return instance
        }

        /**
         * Each mismatch is only logged; the cached instance keeps its original env, components and
         * factories. Optional components are compared only when this builder set them, but
         * httpClient is always compared because it defaults to ICloudHttpClient.DEFAULT.
         */
        private fun mergeInstance(instance: CloudConfigCtrl) {
            if (apiEnv != instance.apiEnv) {
                instance.error("you have set different apiEnv with same cloudInstance[${productId}], current env is ${instance.apiEnv}")
            }

            if (httpClient != instance.getComponent(ICloudHttpClient::class.java)) {
                instance.error("you have reset httpClient with cloudInstance[${productId}]")
            }

            if (exceptionHandler != null && exceptionHandler != instance.getComponent(ExceptionHandler::class.java)) {
                instance.error("you have reset ExceptionHandler with cloudInstance[${productId}]")
            }

            if (statisticHandler != null && statisticHandler != instance.getComponent(StatisticHandler::class.java)) {
                instance.error("you have reset StatisticHandler with cloudInstance[${productId}]")
            }

            if (mIRetryPolicy != null && mIRetryPolicy != instance.getComponent(IRetryPolicy::class.java)) {
                instance.error("you have reset IRetryPolicy with cloudInstance[${productId}]")
            }

            if (networkCallback != null && networkCallback != instance.getComponent(INetworkCallback::class.java)) {
                instance.error("you have reset INetworkCallback with cloudInstance[${productId}]")
            }

            if (dataProviderFactory != instance.providerFactory) {
                instance.error("you have set different dataProviderFactory with same cloudInstance[${productId}]..")
            }

            if (entityConverterFactory != instance.entityConverterFactory) {
                instance.error("you have set different entityConverterFactory with same cloudInstance[${productId}]..")
            }

            // List equality compares elements in order, so adding the same factories in another
            // order also counts as different.
            if (entityAdaptFactories != instance.adapterFactories) {
                instance.error("you have set different entityAdaptFactories with same cloudInstance[${productId}].." )
            }

            logHooker?.let { instance.logger.logHook = it }

            // A parser is registered only when it is non-default and default modules exist;
            // appendDefaultConfigs then registers them and may trigger an update.
            if (configParser != ConfigParser.DEFAULT && !defaultModule.isNullOrEmpty()) {
                instance.registerConfigParser(configParser, *defaultModule!!)
            }
            instance.appendDefaultConfigs(defaultModule)
            instance.logger.info("CloudConfig", "use cached cloudConfig Instance...", null)
        }

    }

    fun from(configCode: String): QueryBuilder = QueryBuilder.from(this, configCode)

    /**
     * Returns false when no provider has been created yet for the service's config id.
     */
    fun isModuleInitialized(service: Class<*>): Boolean {
        val configInfo = innerConfigInfo(service)
        val key = configInfo.first
        return configsCache[key]?.hasInit() ?: false
    }

    /**
     * Adds to the same list handed to validateLocalConfigs in cloudInit; returns this for
     * chaining.
     */
    fun appendHardcodeSource(iSource: IHardcodeSources): CloudConfigCtrl {
        localConfigs.add(iSource)
        return this
    }

    /**
     * Duplicates are ignored, an index at or past the end appends, and a negative index is clamped
     * to the front. With two factories, index 5 appends, -3 inserts first, and 1 inserts before
     * the current second.
     */
    fun appendEntityAdapter(index: Int, entityAdapterFactory: EntityAdapter.Factory) {
        if (adapterFactories.contains(entityAdapterFactory)) return
        if (index >= adapterFactories.size) {
            adapterFactories.add(entityAdapterFactory)
        } else {
            adapterFactories.add(max(0, index), entityAdapterFactory)
        }
    }

    fun regionCode(): String {
        return conditions.regionCode
    }

    fun getStatisticMap(): Map<String, String> {
        return conditions.toMap()
    }

    fun registerAnnotationParser(annotationParser: AnnotationParser) {
        proxyManager.registerAnnotationParser(annotationParser)
    }

    /**
     * Same as registerConfigParser; a null or default parser is ignored.
     */
    fun registerModuleParser(parser: ConfigParser? = null, vararg clazz: Class<*>) {
        registerConfigParser(parser, *clazz)
    }


    fun registerConfigParser(parser: ConfigParser? = null, vararg clazz: Class<*>) {
        // A null or default parser returns without registering anything.
        if (parser == null || parser == ConfigParser.DEFAULT) return
        proxyManager.registerConfigParser(parser, apiEnv, logger, *clazz)
    }

    /**
     * This member shadows Kotlin's print, so messages go to the logger at debug level, not to
     * stdout.
     */
    private fun print(msg: Any, tag: String = "CloudConfig") {
        logger.debug(tag, msg.toString())
    }

    private fun error(msg: String) {
        logger.error("CloudConfig", msg)
    }

    /**
     * These members take precedence over Kotlin's throwing error(), so calls in this class only
     * log at error level and never throw.
     */
    private fun error(msg: Any, tag: String = "CloudConfig") {
        logger.error(tag, msg.toString())
    }

    companion object {

        /**
         * Created lazily and shared by all builders; it holds weak references so that cached
         * controllers can still be garbage collected.
         */
        internal val ccMap: ConcurrentHashMap<BuildKey, WeakReference<CloudConfigCtrl>>  by lazy {
            ConcurrentHashMap<BuildKey, WeakReference<CloudConfigCtrl>>()
        }

        /**
         * Two minutes in milliseconds, applied by checkUpdate unless ignoreInterval is set.
         */
        const val MIN_UPDATE_INTERVAL: Int = 2 * 60 * 1000

        /**
         * Mutable and process-wide; setIntervalTime overwrites it for every instance.
         */
        var MIN_REQUEST_INTERVAL_GATEWAY: Int = 60 * 60 * 1000
    }

}
