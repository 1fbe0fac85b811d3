/*
 * Manages the configuration data sources for one product. At startup it unpacks hardcoded asset
 * sources with LocalSourceCloudTask and routes each valid item by configType to a database, file
 * or plugin handler task. It then validates the files already on disk through DirConfig and passes
 * the resulting list to a callback. Remote update requests go through a lazily built
 * ConfigsUpdateLogic, which exists only when the controller supplies an AreaHost component;
 * without it, update calls return false or do nothing. Progress and failures are reported to one
 * CloudConfigStateListener, which is shared with the update logic and with every TaskStat.
 */
package com.heytap.nearx.cloudconfig.datasource

import android.content.Context
import com.google.gson.internal.b_2
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.AreaHost
import com.heytap.nearx.cloudconfig.api.Callback
import com.heytap.nearx.cloudconfig.api.IHardcodeSources
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.heytap.nearx.cloudconfig.datasource.task.LogicDispatcher
import com.heytap.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.cloudconfig.impl.CloudConfigStateListener
import com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.cloudconfig.retry.IRetryPolicy
import com.heytap.nearx.cloudconfig.stat.TaskStat
import com.heytap.nearx.net.ICloudHttpClient
import kotlin.collections.u_2
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * As a Callback<ConfigData>, a loaded config tells the update logic that the item arrived; as
 * ILogic, tasks get stats, event recording and exception reporting from it. The constructor is
 * private, so instances come from create.
 */
internal class DataSourceManager private constructor(
    private val controller: CloudConfigCtrl,
    private val productId: String,
    private val sampleRatio: Int = 0,
    private val dirConfig: DirConfig,
    private val matchConditions: MatchConditions
) : Callback<ConfigData>, ILogic {


    /**
     * Seeded from DirConfig so that changeConditions can skip updates whose dimension matches the
     * one already stored.
     */
    private var updateDimen: Int = dirConfig.dimen()
    internal val stateListener: CloudConfigStateListener

    init {
        // Built in init so it exists before configsLogic is first read, since the lazy block
        // passes it to ConfigsUpdateLogic.
        stateListener = CloudConfigStateListener(this, dirConfig, controller.logger)
    }

    /**
     * Built on first access; the value is null when no AreaHost component is registered, and every
     * caller uses ?. so those calls then fall back to false or no-op.
     */
    private val configsLogic by lazy {
        // Missing HTTP client and retry components fall back to defaults, so only AreaHost decides
        // whether update logic exists.
        val cloudHttpClient = controller.getComponent(ICloudHttpClient::class.java)
                ?: ICloudHttpClient.DEFAULT
        val areaHost = controller.getComponent(AreaHost::class.java)
        val retryPolicy = controller.getComponent(IRetryPolicy::class.java)
                ?: DefaultRetryPolicy()
        areaHost?.let {
            ConfigsUpdateLogic(
                dirConfig,
                controller.logger,
                stateListener,
                cloudHttpClient,
                areaHost,
                retryPolicy,
                CheckUpdateRequest(
                    cloudHttpClient,
                    controller.logger,
                    productId,
                    matchConditions
                ),
                signatureKey(),
                this@DataSourceManager
            )
        }
    }

    /**
     * Each source's bytes are unpacked and checked against signatureKey, with trace passed so the
     * task can report per configId. An exception from one source is logged and reported, and the
     * loop moves on to the next source.
     */
    private fun copyAssetsConfigs(
        context: Context,
        assets: List<IHardcodeSources>
    ): List<ConfigData> {
        // 释放并解析assets中的数据
        val copiedConfigList = CopyOnWriteArrayList<ConfigData>()
        assets.forEach {
            try {
                val ret = LocalSourceCloudTask(
                    dirConfig,
                    ByteArrayInputStream(it.sourceBytes()),
                    signatureKey(),
                    ::trace
                )
                    .execute()
                // Only items that pass isDataValid are copied and returned; invalid ones are just
                // logged.
                if (ret.isDataValid()) {
                    // configType 1 goes to the database dir, 2 to the file dir and 3 to the
                    // zip/plugin dir; any other type is copied nowhere but is still added to the
                    // returned list.
                    when (ret.updateConfig!!.configType) {
                        1 -> {
                            this.print("Local unzip ConfigItem[${ret.updateConfig?.configId}] and copy to database dir: $ret", "Asset")
                            DatabaseHandleCloudTask(
                                dirConfig,
                                ret,
                                null
                            ).execute()
                        }

                        2         -> {
                            this.print("Local unzip ConfigItem[${ret.updateConfig?.configId}] and copy to file dir: $ret", "Asset")
                            FileHandleCloudTask(dirConfig, ret, null).execute()
                        }

                        3     -> {
                            this.print("Local unzip ConfigItem[${ret.updateConfig?.configId}] and copy to ZipFile dir: $ret", "Asset")
                            PluginFileHandlerCloudTask(
                                dirConfig,
                                ret,
                                null
                            ).execute()
                        }
                    }
                    copiedConfigList.add(ret.updateConfig!!)

                } else {
                    print(
                        "Local ConfigItem[${ret.updateConfig?.configId}] ," +
                                "$ret taskName:LocalSourceCloudTask checkFileFailed", "Asset"
                    )
                }

            } catch (e: Exception) {
                this.print("copy default assetConfigs failed: $e", "Asset")
                controller.onUnexpectedException(e.message?:"copy default assetConfigs failed: ",e)
            }

        }
        return copiedConfigList
    }

    /**
     * Example: with updateDimen 0, calling with 1 stores 1 and pushes it to DirConfig; a second
     * call with 1 changes nothing.
     */
    internal fun changeConditions(dimen: Int) {
        if (updateDimen != dimen) {
            updateDimen = dimen
            dirConfig.updateDimen(dimen)
        }
    }

    internal fun onConfigBuild(configList: List<String>) {
        stateListener.onConfigBuild(configList)
    }

    /**
     * Keeps only ids whose local configVersion is 0 from the list built by u_2.N. Example: if "a"
     * has version 3 and "b" has 0, only "b" is requested. Returns false when nothing remains or no
     * update logic exists.
     */
    fun activeCheckUpdate(context: Context, keyList: List<String>):  Boolean {
        val addDownloadConfigList =
            u_2.N(stateListener.checkingList(), keyList).filterTo(CopyOnWriteArrayList()) {
                dirConfig.configVersion(it) == 0
            }
        return if( addDownloadConfigList.isEmpty() ) {
            false
        } else {
            return configsLogic?.requestUpdateConfigs(context, u_2.E(addDownloadConfigList))?:false
        }
    }

    /**
     * Same as activeCheckUpdate but without the local-version filter, so configs already present
     * can be requested again.
     */
    fun checkUpdate(context: Context, keyList: List<String>): Boolean {
        val addDownloadConfigList = u_2.N(stateListener.checkingList(), keyList)
        return if( addDownloadConfigList.isEmpty() ){
             false
        } else {
            configsLogic?.requestUpdateConfigs(context, u_2.E(addDownloadConfigList))?:false
        }
    }


    internal fun destroy() {
        configsLogic?.clear()
    }

    internal fun matchConditionsMap() = matchConditions.toMap()


    //当本地缺少请求的configId，进行异步估计线上请求的逻辑。
    internal fun preloadIfConfigUnExists(context: Context, configId: String,taskMaxRetryLimit:Boolean = true){
        // Acts only when the config has no local version and no logic for it is running, which
        // avoids duplicate requests for one id.
        if( dirConfig.configVersion(configId) <= 0 &&
        LogicDispatcher.instance.existRunningLogic(configId).not() ) {
            // When retries are not allowed, the config is reported failed with code -4 instead of
            // being requested.
            if( !taskMaxRetryLimit ){
                stateListener.onConfigLoadFailed(
                    id =  0 , configId, -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                )
                return
            }
            // With product version 0, the request goes straight to the update logic; otherwise
            // activeCheckUpdate applies its version-0 filter first.
            if( dirConfig.productVersion() == 0 ) {
                configsLogic?.requestUpdateConfigs(context,b_2.n(configId))
            }else{
                activeCheckUpdate(context,b_2.n(configId))
            }
        }
    }

    /**
     * The steps run in order: register the default ids, copy the assets, report the hardcoded
     * items, then validate the directory. The callback gets the list plus a function that reports
     * the cache as loaded, and the caller decides when to run it.
     */
    internal fun validateLocalConfigs(
        context: Context,
        localConfigs: List<IHardcodeSources>,
        defaultConfigs: List<String>,
        callback: (List<ConfigData>, () -> Unit) -> Unit
    ) {

        stateListener.onConfigBuild(defaultConfigs)
        // fist lo copy local config data files into useDir
        val localLoadedConfigList = copyAssetsConfigs(context, localConfigs)
        stateListener.onHardCodeLoaded(localLoadedConfigList)
        // next to validate config data files in local directory
        val newConfigList = validateLocalConfigs()

        // refresh ConfigList in memory
        callback.invoke(newConfigList) {
            stateListener.onCacheConfigLoaded(newConfigList)
        }

    }

    /**
     * A validation exception is reported, and an empty list is returned so that startup still
     * reaches the callback.
     */
    private fun validateLocalConfigs(): List<ConfigData> {
        this.print("start checkout local configFiles and do merge when duplicated.", "DataSource")

        val newConfigList = try {
            dirConfig.validateLocalConfigs()
        } catch (e: Exception) {
            this.print("checkUpdateRequest failed, reason is $e", "Request")
            controller.onUnexpectedException(e.message?:"",e)
            CopyOnWriteArrayList<ConfigData>()
        }
        this.print("refresh local configs and newConfigList is $newConfigList", "DataSource")
        return newConfigList
    }

    /**
     * config_code, type and version are unwrapped with !!, so an item missing any of them throws
     * here. Task output is logged under the TASK tag.
     */
    override fun newStat(configItem: UpdateConfigItem): TaskStat {
        return TaskStat.newStat(
            this.sampleRatio,
            this.productId,
            configItem.config_code!!,
            configItem.type!!,
            configItem.version!!,
            package_name = this.matchConditions.getPackage_name(),
            matchConditions = this.matchConditions.toMap(),
            controller = this.controller,
            listener = this.stateListener,
            output = { this.print(it, "TASK") }
        )
    }



    override fun recordCustomEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        this.controller.recordCustomEvent(context, categoryId, eventId, map)
    }


    /**
     * Debuggable controllers use the TestEnv key, and all others use the fixed key below. The same
     * key is used for asset verification and for ConfigsUpdateLogic.
     */
    private fun signatureKey(): String = when {
        controller.debuggable() -> TestEnv.cloudConfigSignatureKey()
        else -> "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
    }

    private fun trace(configId: String) = stateListener.trace(configId)

    /**
     * Synchronized so that concurrent callers do not report the same checking list at the same
     * time. Each id in that list is marked failed with code -4.
     */
    @Synchronized
    internal fun callOnCheckFailed() {
        stateListener.checkingList().forEach { configId ->
            stateListener.onConfigLoadFailed(id =  0 , configId, -4,
                IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."))
        }
    }

    /**
     * Forwards the checked version and type to the controller.
     */
    internal fun callOnConfigChecked(configId: String, currentVersion: Int, type: Int) {
        controller.onConfigItemChecked(currentVersion, configId, type)
    }

    // Callback<ConfigData>
    override fun onResult(result: ConfigData) {
        // Does nothing when no update logic was built.
        configsLogic?.callConfigItemLoaded(result.configId, result.configType,result.configVersion)
    }

    /**
     * Failures are only logged and are not forwarded to the listener.
     */
    override fun onFailure(t: Throwable) {
         print("on config Data loaded failure: $t")
    }

    /**
     * Logs through the controller's logger; the tag defaults to DataSource.
     */
    private fun print(o: Any?, from: String = "DataSource") {
        controller.logger.d(from, o.toString())
    }

    /**
     * Delegates to the controller, the same path used for the asset and validation failures above.
     */
    override fun onUnexpectedException(msg: String, throwable: Throwable ) {
        controller.onUnexpectedException(msg, throwable)
    }

    companion object {
        /**
         * The only way to construct the class, since the constructor is private; sampleRatio
         * defaults to 0.
         */
        internal fun create(
            controller: CloudConfigCtrl,
            productId: String,
            sampleRatio: Int = 0,
            dirConfig: DirConfig,
            matchConditions: MatchConditions
        ) =
            DataSourceManager(controller, productId, sampleRatio, dirConfig, matchConditions)
    }
}
