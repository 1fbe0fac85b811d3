/*
 * Defines what tracking code can read from remote configuration: balance-storage switches, upload
 * hosts, upload count and time thresholds for normal and hash data, event rule and blacklist maps,
 * and product versions. It also defines the lifecycle calls init, checkUpdate, notifyUpdate and
 * release. The rule-map and version getters are nullable, so readers must handle null.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

interface IRemoteConfig {
    /**
     * 是否启动均衡存贮
     */
    fun getBalanceSwitch(): Boolean
    /**
     * 均衡存贮的优先级门槛
     */
    fun getBalanceHeadSwitch(): Long

    /**
     * 获取business.config的Bzi地址
     */
    fun getBziUploadHost(): String
    /**
     * 获取business.config的TechUploadHost地址
     */
    fun getTechUploadHost(): String

    /**
     * 数据库入库上限阈值
     */
    fun getUploadIntervalCount(): Int

    /**
     * 定时上报时间间隔
     */
    fun getUploadIntervalTime(): Long

    /**
     * hash 数据入库上限阈值
     */
    fun getHashUploadIntervalCount(): Int

    /**
     * hash 数据定时上报时间间隔
     */
    fun getHashUploadIntervalTime(): Long

    /**
     * These two flush switches have no doc comment; the interface fixes only that they are
     * booleans, and implementations and callers decide what they do.
     */
    fun getEnableFlush(): Boolean

    fun getDisableNetConnectedFlush(): Boolean
    /**
     * 获取黑名单控制事件规则
     */
    fun getBlackEventRuleConfig(): Map<String, EventBlackEntity>?

    /**
     * 获取业务级事件控制规则
     */
    fun getEventRuleConfig(): Map<String, EventRuleEntity>?

    /**
     * 产品ID与版本号
     */
    fun getProductVersion(): List<Pair<String?, Int?>>?

    /**
     * 本业务产品ID与版本号
     */
    fun getAppProductVersion(): Pair<String?, Int?>?

    /**
     * 是否开启云控网关变更通知
     */
    fun getEnableCloudConfigGatewayUpdate(): Boolean

    /**
     * 初始化重新拉取
     */
    fun init(isTest: Boolean = false)

    /**
     * 主动触发更新
     */
    fun checkUpdate()

    /**
     * 某个产品id发生变更
     */
    fun notifyUpdate(productID: String, resourceId: Int)

    /**
     * 资源释放
     */
    fun release()
}
