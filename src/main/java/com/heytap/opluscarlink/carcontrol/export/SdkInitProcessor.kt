/*
 * Runs post-connection setup for each company's control SDK, but only after car info has loaded. A
 * connect event with loadState 1 completes at once. Otherwise its coroutine parks on a Channel
 * kept in pendingChannels until onCarInfoLoaded signals it. Completion reuses or creates a wrapper
 * per company, asks it for car info, and may open the recommendation screen once.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.content.Intent
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.view.RecommendActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.data.control.SdkRepositoryCache
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt
import com.oplus.carlink.usecase.controlsdk.ControlAgentUseCase
import com.oplus.carlink.usecase.controlsdk.ControlSdkWrapper
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * CarControl SDK 初始化的逻辑处理
 */
class SdkInitProcessor(
    private val connectionState: CarInfoProcessor,
    internal val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * Built on first use, which is the init block, where the connect-state listener is registered.
     */
    private val agentUseCase by lazy {
        ControlAgentUseCase(RemoteAgentsManagerKt())
    }

    /**
     * Holds one wrapper per companyId. A concurrent map because completions run on coroutines of
     * defaultDispatcher.
     */
    private val sessionsByCompany = ConcurrentHashMap<String, ControlSdkWrapper>()

    /**
     * Holds the coroutines waiting for car info. It is guarded by synchronizing on the list
     * itself, both here and in onCarInfoLoaded, and emptied on each onCarInfoLoaded call.
     */
    internal val pendingChannels = mutableListOf<Channel<Boolean>>()

    init {
        agentUseCase.setOnConnectStateChange { companyId, connected ->
            LogUtils2.info("SdkInitProcessor", "connected by $companyId, connected? $connected")
            // 只在 sdk 连接上时开启处理
            if (connected) {
                // Each connect event gets its own coroutine, so waiting for car info never blocks
                // the callback.
                CoroutineScope(defaultDispatcher).launch {
                    if (connectionState.loadState == 1) {
                        onSdkInitComplete(companyId)
                    } else {
                        val channel = Channel<Boolean>()
                        synchronized(pendingChannels) {
                            // Rechecked under the lock onCarInfoLoaded takes, so a state change
                            // between the first check and here runs completion directly instead of
                            // queuing a channel nobody will signal.
                            if (connectionState.loadState == 1) {
                                onSdkInitComplete(companyId)
                                return@launch
                            } else {
                                pendingChannels.add(channel)
                            }
                        }

                        // 当收到 CarInfoLoaded 抛出的消息时在进入下一步
                        channel.receive()
                        onSdkInitComplete(companyId)
                    }
                }
            }
        }
    }

    private fun onSdkInitComplete(companyId: String) {
        LogUtils2.info("SdkInitProcessor", "on sdk init complete")
        // One wrapper per companyId is reused, and the car-info inquiry runs on every completion.
        val wrapper = sessionsByCompany[companyId] ?: run {
            val controlSdkRepository = SdkRepositoryCache.getRepository(companyId)
            ControlSdkWrapper(controlSdkRepository).also {
                sessionsByCompany[companyId] = it
            }
        }
        wrapper.repository.inquireCarInfo()
        LogUtils2.debug("SdkInitProcessor", "showRecommend()")
        // The whole recommendation step is skipped when isNewValbeRen returns true.
        if (!OplusSystemUtils.isNewValbeRen()) {
            if (CarStatusUtils.applicationContext == null) {
                LogUtils2.info("ApplicationHelper", "current application context is null")
            }
            val context = CarStatusUtils.applicationContext ?: run {
                LogUtils2.error("SdkInitProcessor", "context is null")
                return
            }
            // Both preferences default to false when unset. The screen opens only if not
            // subscribed and not yet shown.
            if (!SpUtils.getBoolean(CarStatusUtils.applicationContext, "sp_control", "subscribe_status", false)) {
                if (!SpUtils.getBoolean(context, "sp_control", "show_recommend_status", false)) {
                    val intent = Intent(context, RecommendActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    ComponentUtils.startActivitySafely(context, intent)
                    LogUtils2.info("StatusUtils", "set recommend status: true")
                    // Recorded after the start attempt, so later completions for any company skip
                    // the screen.
                    SpUtils.putBoolean(context, true, "sp_control", "show_recommend_status")
                }
            } else {
                LogUtils2.debug("SdkInitProcessor", "current status is subscribe")
            }
        }
    }

    fun onCarInfoLoaded() {
        synchronized(pendingChannels) {
            LogUtils2.info("SdkInitProcessor", "loadedChannels.size: ${pendingChannels.size}")
            // Snapshot then clear under the lock: channels queued after this call wait for the
            // next call. Sends are launched separately because a rendezvous Channel suspends until
            // its receiver takes the value.
            val channels = ArrayList<Channel<Boolean>>(pendingChannels)
            pendingChannels.clear()
            channels.forEach { channel ->
                CoroutineScope(defaultDispatcher).launch {
                    try {
                        channel.send(true)
                    } catch (e: Exception) {
                        LogUtils2.error("SdkInitProcessor", "send message error = $e")
                    }
                }
            }
        }
    }
}
