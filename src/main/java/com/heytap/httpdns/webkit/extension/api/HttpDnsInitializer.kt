/*
 * Builds and wires a HeyCenter from DnsSettings and reports the outcome through a callback,
 * running as a Runnable. run calls newInstance, which returns null when the settings are null or
 * shared preferences can't be opened. Otherwise newInstance adds services on the HeyCenter
 * companion, registers components on the new instance and creates the HttpDnsDao singleton if none
 * exists. It then builds HttpDnsCore and checks the domain whitelist before returning the center.
 * On success the callback gets a DnsService over that center, and on failure it gets null and a
 * message.
 */
package com.heytap.httpdns.webkit.extension.api

import android.content.Context

import app.DeviceResolver
import app.HeaderComponent
import app.HttpExecutor
import app.LabelSource
import app.ActionSource
import app.CarStatusUtils
import app.DnsCoreComponent

import com.google.gson.internal.b_2

import com.heytap.common.LogLevel
import com.heytap.common.manager.ActionSourceImpl
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.SpNameProvider
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.HttpDnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel
import com.heytap.nearx.taphttp.core.HeyCenter

import net.rallazo.LogAdapter
import adapter.RequestExecutor
import net.rallazo.UriParserImpl

import java.util.Locale
import java.util.regex.Pattern

import logging.Logger

internal class HttpDnsInitializer(
    private val context: Context,
    private val config: DnsSettings?,
    private val callback: ICb<DnsService>
) : Runnable {

    /**
     * The callback is called once either way, and its message is empty on success.
     */
    override fun run() {
        val center = newInstance(context, config)
        if (center != null) {
            callback.callback(true, DnsService(center), "")
        } else {
            callback.callback(false, null, "init failed")
        }
    }
}

private fun newInstance(context: Context, config: DnsSettings?): HeyCenter? {
    // Maps each public DnsLogLevel to the LogLevel of the same name.
    fun DnsLogLevel.tophLogLevel(): LogLevel = when(this) {
        DnsLogLevel.LEVEL_VERBOSE -> LogLevel.LEVEL_VERBOSE
        DnsLogLevel.LEVEL_DEBUG -> LogLevel.LEVEL_DEBUG
        DnsLogLevel.LEVEL_INFO -> LogLevel.LEVEL_INFO
        DnsLogLevel.LEVEL_WARNING -> LogLevel.LEVEL_WARNING
        DnsLogLevel.LEVEL_ERROR -> LogLevel.LEVEL_ERROR
        DnsLogLevel.LEVEL_NONE -> LogLevel.LEVEL_NONE
    }

    if (config == null) {
        return null
    }

    // The logger is created first so that every component below shares it. A logSink, when given,
    // is attached as its hook through LogAdapter.
    val logger = Logger(config.logLevel.tophLogLevel())
    config.logSink?.let {
        logger.logHook = LogAdapter(it)
    }

    val tapHttpSdk = HeyCenter(context, logger)

    // These services are added on the companion object rather than on tapHttpSdk. LabelSource must
    // be added here before getService reads it further down.
    HeyCenter.Companion.apply {
        // IPv6 or IPv4 address literal pattern
        Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)")
        addService(
            DeviceResolver::class.java,
            UriParserImpl()
        )

        // HttpExecutor is added only when the settings carry an httpClient.
        config.httpClient?.let {
            addService(
                HttpExecutor::class.java,
                RequestExecutor(it)
            )
        }

        addService(LabelSource::class.java, ApkInfo(context, logger))
    }

    val actionSource = ActionSourceImpl(context, logger, config.allUseGlsbKey);
    tapHttpSdk.regComponent(ActionSource::class.java, actionSource);

    val spNameProvider = SpNameProvider(context, logger)
    // If opening the preferences throws, the message is logged and initialization returns null,
    // dropping the center built so far.
    val sp = runCatching { context.getSharedPreferences(spNameProvider.spName, Context.MODE_PRIVATE) }.getOrElse {
        logger.error("HeyTap init", it.message ?: "")
        return null
    }

    val daoName = spNameProvider.databaseName()
    // Double-checked creation under the class lock, so concurrent initializers create only one
    // HttpDnsDao. An existing instance is reused even if its daoName differs.
    if (HttpDnsDao.instance == null) {
        synchronized(HttpDnsDao::class.java) {
            if (HttpDnsDao.instance == null) {
                HttpDnsDao.instance = HttpDnsDao(context, logger, daoName)
            }
        }
    }
    // This is non-null because the block above assigns the instance whenever it was missing.
    val m = HttpDnsDao.instance!!

    val dnsCoreEnv = when (config.apiEnv) {
        DnsEnv.RELEASE -> ApiEnv.RELEASE
        DnsEnv.TEST -> ApiEnv.TEST
        DnsEnv.DEV -> ApiEnv.DEV
    }

    // The env gets the region uppercased, while baseMeta keeps it as given.
    val env = HttpDnsEnv(dnsCoreEnv, config.region.uppercase(Locale.ROOT))
    // Falls back to an empty label when no LabelSource is registered or its label is null.
    val label = HeyCenter.Companion.getService(LabelSource::class.java)?.label ?: ""
    val baseMeta = HttpDnsConfig(true, config.region, label, true, false)
    val allnetMeta =
        AllnetDnsConfig(false, "")
    val httpDnsCore = HttpDnsCore(tapHttpSdk, env, baseMeta, allnetMeta, m, sp)

    // Loads the stored whitelist and calls requestNetList when that list is empty or isListExpired
    // reports true, all before the center is returned.
    httpDnsCore.domainWhiteLogic.apply {
        val whitelist = databaseLoader.value.get()
        if (whitelist.isEmpty() || isListExpired()) {
            requestNetList.value.get()
        }
    }

    tapHttpSdk.regComponent(DnsCoreComponent::class.java, httpDnsCore)
    tapHttpSdk.regComponent(HeaderComponent::class.java, CarStatusUtils())
    tapHttpSdk.addRequestHeaderHandle(b_2())

    return tapHttpSdk
}
