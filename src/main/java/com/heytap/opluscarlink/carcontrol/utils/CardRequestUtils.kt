/*
 * Configures the shared card-request facade to use either the ums card service or the assistant
 * screen service, then builds the subscription descriptor for the car control card. init must run
 * first: until it does, subscribeBridge and cardData are null, so isSubscribeEnable resolves to
 * false and openPanelAndSubscribe to -1. The query path runs queryAllSubscribedCards, which
 * launches reqAllSubscribedCards on IO. That checks each card type through querySingleCardType's
 * two chained facade requests and pushes one result code into a channel exposed as a Flow.
 * syncQueryAllSubscribedCards wraps this for blocking callers, with an init wait and a timeout.
 */
package com.heytap.opluscarlink.carcontrol.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import com.heytap.opluscarlink.carcontrol.view.AddCarControlCardActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.assistantscreen.subscribe.bean.SubscribeCardData
import com.oplus.assistantscreen.subscribe.bean.SubscribeScene
import com.oplus.card.request.CardReqFacade
import com.oplus.card.request.CardsSubscribeMethodType
import com.oplus.card.request.ReqServiceType
import com.oplus.card.request.ResponseCallback
import com.oplus.card.request.SubscribedCardsResponse
import com.oplus.card.request.SupportSubscribeResponse
import com.oplus.carlink.domain.utils.LogUtils2
import cardrequest.util.CardRequestLog
import cardrequest.util.LogSwitchObserver
import cardrequest.util.SystemUtils
import subscribe.SubscribeCardBridgeImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

object CardRequestUtils {

    private const val TAG = "CardRequestUtils"

    /**
     * Result codes sent through the query channel. reqAllSubscribedCards matches the literals 1
     * and 2 rather than these names, so changing a value here also means changing that when.
     */
    private val CARD_TYPE_ADDABLE = 1
    private val CARD_TYPE_UNSUPPORTED = 0
    private val CARD_TYPE_NOT_ADDED = 2

    /**
     * Card types queried in list order by queryAllSubscribedCards; CARDTYPE_CAR_CONTROL is also
     * the card type string in cardData.
     */
    private val CARDTYPE_CAR_CONTROL = 10000586
    private val CARDTYPE_WEIXIN_AUTOPAY = 11616

    private val dispatcher = Dispatchers.IO
    /**
     * Set only by init; while null, the subscribe calls log an error and resume with their
     * fallback value.
     */
    private var subscribeBridge: SubscribeCardBridgeImpl? = null
    private var cardData: SubscribeCardData? = null

    // 初始化锁
    private var initLatch: CountDownLatch? = null

    /**
     * Must run before any other method here. Each call builds a new latch, bridge and descriptor
     * and reassigns the facade's target service.
     */
    fun init(context: Context) {
        LogUtils2.logDebugLong(TAG, "CardRequest init")
        // syncQueryAllSubscribedCards waits on this latch until the facade fields below are set;
        // it is released before cardData is built.
        initLatch = CountDownLatch(1)

        // 注册SDK日志开关监听
        runCatching {
            // Failure to register the log switch observer is only logged and does not stop init.
            // Calling onChange(false) applies the current setting without waiting for a change.
            CardRequestLog.debugSwitchObserver = LogSwitchObserver(context)
            val uri = Settings.System.getUriFor("log_switch_type")
            CardRequestLog.debugSwitchObserver?.let {
                context.contentResolver.registerContentObserver(uri, false, it)
                it.onChange(false)
            }
        }.exceptionOrNull()?.let {
            Log.e("CardRequestSDK.Logger", CardRequestLog.format("registerDebugSwitchObserver error: $it"))
        }

        // 判断由UMS还是负一屏提供卡片服务
        Log.i("CardRequestSDK.Utils", CardRequestLog.format("isUmsRunCardService"))
        // Any throwable, such as a missing package or absent metaData, counts as false.
        // Bundle.getBoolean also yields false when the key is missing.
        val isUmsSupportCardService = try {
            context.packageManager.getApplicationInfo("com.oplus.pantanal.ums", PackageManager.GET_META_DATA)
                .metaData.getBoolean("isCardServiceSupport")
        } catch (e: Throwable) {
            Log.e("CardRequestSDK.Utils", CardRequestLog.format("getBooleanMetaValue error:$e"))
            false
        }
        val isAboveOSVersion14 = SystemUtils.isAboveOsVersion14()
        // Both checks must pass. For example, metadata true with the OS check false still takes
        // the assistant screen branch.
        val isUmsCardService = isUmsSupportCardService && isAboveOSVersion14
        Log.i(
            "CardRequestSDK.Utils",
            CardRequestLog.format(
                "isUmsRunCardService, isUmsCardService=$isUmsCardService" +
                        ",isUmsSupportCardService=$isUmsSupportCardService, isAboveOSVersion14=$isAboveOSVersion14"
            )
        )
        if (isUmsCardService) {
            Log.i("CardRequestSDK.CardReqFacade", CardRequestLog.format("init,ums run cardService"))
            val proxy = CardReqFacade.instance
            // The facade keeps the application context, not the caller's context.
            proxy.context = context.applicationContext
            proxy.serviceAction = "coloros.intent.action.ums.server.cardreq"
            proxy.servicePackage = "com.oplus.pantanal.ums"
        } else {
            Log.i("CardRequestSDK.CardReqFacade", CardRequestLog.format("init,astScreen run cardService"))
            val proxy = CardReqFacade.instance
            proxy.context = context.applicationContext
            proxy.serviceAction = "coloros.intent.action.assistantscreen.server.cardreq"
            proxy.servicePackage = "com.coloros.assistantscreen"
        }
        // Releases any waiting syncQueryAllSubscribedCards call. Setting the latch to null makes
        // later calls skip the wait through the safe call.
        initLatch?.countDown()
        initLatch = null

        //调用卡片订阅API
        subscribeBridge = SubscribeCardBridgeImpl()
        cardData = SubscribeCardData(
            "536875880",
            context.packageName,
            CARDTYPE_CAR_CONTROL.toString(),
            false,
            SubscribeScene.ASSISTANT_SCREEN_AND_LAUNCHER.value,
            true,
            false,
        )
    }

    // 查询当前是否可以订阅卡片
    suspend fun isSubscribeEnable(context: Context): Boolean {
        // Suspends until IsSubscribeEnableCallback resumes the continuation, or resumes false at
        // once if init has not run.
        return suspendCancellableCoroutine { continuation ->
            val data = cardData
            val bridge = subscribeBridge
            if(data != null && bridge != null){
                bridge.isSubscribeEnable(context, data, IsSubscribeEnableCallback(continuation))
            } else {
                LogUtils2.logErrorWithTag(TAG, "isSubscribeEnable:" +
                        " cardData or subscribeBridge is null")
                continuation.resume(false)
            }
        }
    }

    /**
     * When subscribing is enabled, the Int result of openPanelAndSubscribe is discarded. Otherwise
     * AddCarControlCardActivity is started instead. NEW_TASK is needed because the context may not
     * be an Activity.
     */
    suspend fun newOpenPanelAndSubscribeCard(context: Context) {
        if(isSubscribeEnable(context)){
            openPanelAndSubscribe(context)
        } else {
            val intent = Intent(context, AddCarControlCardActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ComponentUtils.startActivityResultSafely(context, intent, 123)
        }
    }

    fun newOpenPanelAndSubscribeCardNotSuspend(context: Context) {
        // Each call creates a new Main scope that nothing keeps or cancels, so the work outlives
        // the caller.
        CoroutineScope(Dispatchers.Main).launch { newOpenPanelAndSubscribeCard(context) }
    }

    /**
     * 打开面板并订阅卡片，返回订阅结果
     * @param context 方法调用的Context
     */
    suspend fun openPanelAndSubscribe(context: Context):Int{
        // Resumes -1 right away when init has not run; otherwise the result comes from
        // OpenPanelSubscribeCallback.
        return suspendCancellableCoroutine { continuation ->
            val data = cardData
            val bridge = subscribeBridge
            if(data != null && bridge != null){
                bridge.openPanelAndSubscribe(context, data, OpenPanelSubscribeCallback(continuation))
            }else{
                LogUtils2.logErrorWithTag(TAG, "openPanelAndSubscribe: cardData or subscribeBridge is null")
                continuation.resume(-1)
            }
        }
    }

    /**
     * 查询所有卡片类型
     */
    fun queryAllSubscribedCards(): Flow<Int> {
        // A rendezvous channel, so the producer's single send suspends until the flow's collector
        // takes it. The channel is never closed, so collecting does not finish by itself after
        // that one value. consumeAsFlow allows only one collection.
        val channel = Channel<Int>()
        val cardTypes = listOf(
            CARDTYPE_WEIXIN_AUTOPAY,
            CARDTYPE_CAR_CONTROL
        )
        LogUtils2.logDebugLong(TAG, "queryAllSubscribedCards cardTypes: $cardTypes")
        // The scope is not tied to the collector, so the request keeps running even if nobody
        // collects.
        CoroutineScope(dispatcher).launch {
            reqAllSubscribedCards(cardTypes, channel)
        }
        return channel.consumeAsFlow()
    }

    /**
     * Sends exactly one code. The first type answering 1 sends ADDABLE and stops. Otherwise it
     * sends NOT_ADDED if any type answered 2, else UNSUPPORTED. For example, WEIXIN 2 and
     * CAR_CONTROL 0 give 2. A throwing type is logged and the loop goes on to the next type.
     */
    private suspend fun reqAllSubscribedCards(
        cardTypes: List<Int>,
        channel: Channel<Int>
    ) {
        var cardTypeNotAdded = false
        for (type in cardTypes) {
            try {
                when (querySingleCardType(type)) {
                    1 -> {//"CARD_TYPE_ADDABLE"
                        LogUtils2.logDebugLong(TAG, "reqAllSubscribedCards type=$type, result=ADDED")
                        channel.send(CARD_TYPE_ADDABLE)
                        return
                    }
                    2 -> {//CARD_TYPE_NOT_ADDED
                        LogUtils2.logDebugLong(TAG, "reqAllSubscribedCards type=$type, result=NOT_ADDED")
                        cardTypeNotAdded = true
                    }
                    else -> {//"CARD_TYPE_UNSUPPORTED"
                        LogUtils2.logDebugLong(TAG, "reqAllSubscribedCards type=$type, result=UNSUPPORTED")
                    }
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithThrowable(TAG, "reqAllSubscribedCards error for type=$type", e)
            }
        }
        channel.send(if (cardTypeNotAdded) CARD_TYPE_NOT_ADDED else CARD_TYPE_UNSUPPORTED)
    }

    /**

     * @param cardType: 卡片服务提供方提供的卡片类型id.
     */
    private suspend fun querySingleCardType(cardType: Int): Int {
        // First asks whether the type supports subscription. Any answer of 0, 1 or 2 goes on to a
        // second request for the subscribed cards, which QuerySingleCardTypeCallback resumes. Any
        // other answer, or an error, resumes with UNSUPPORTED.
        return suspendCancellableCoroutine<Int> { continuation ->
            val supportCallback = object : ResponseCallback<Int> {
                override fun onSuccess(resp: Int) {
                    LogUtils2.logInfo(TAG, "querySingleCardType reqIfSupportSubscribe success: resp=$resp")
                    if (resp != 0 && resp != 1 && resp != 2) {
                        continuation.resume(CARD_TYPE_UNSUPPORTED)
                        return
                    }
                    val subscribedCallback = QuerySingleCardTypeCallback(continuation)
                    Log.i("CardRequestSDK.CardReqFacade", CardRequestLog.format("reqSubscribedCards,cardType:$cardType"))
                    val bundle = Bundle()
                    bundle.putInt("type", cardType)
                    CardReqFacade.instance.request(
                        ReqServiceType.CARDS_SUBSCRIBE.ordinal,
                        CardsSubscribeMethodType.SUBSCRIBEED_CARDS.ordinal,
                        bundle,
                        SubscribedCardsResponse(cardType, subscribedCallback, true)
                    )
                }

                override fun onError(errCode: Int, errString: String) {
                    LogUtils2.logErrorWithTag(TAG, "querySingleCardType reqIfSupportSubscribe fail: errCode=$errCode, errString=$errString")
                    continuation.resume(CARD_TYPE_UNSUPPORTED)
                }
            }
            Log.i("CardRequestSDK.CardReqFacade", CardRequestLog.format("reqIfSupportSubscribe,cardType:$cardType"))
            val bundle = Bundle()
            bundle.putInt("type", cardType)
            CardReqFacade.instance.request(
                ReqServiceType.CARDS_SUBSCRIBE.ordinal,
                CardsSubscribeMethodType.SUPPORT_SUBSCRIBE.ordinal,
                bundle,
                SupportSubscribeResponse(cardType, supportCallback, true)
            )
        }
    }

    /**
     * Blocks the calling thread for up to about five seconds: at most 1 s waiting for init and 4 s
     * for the query. It returns the first code produced.
     */
    fun syncQueryAllSubscribedCards(): Int = runBlocking(dispatcher) {
        val channel = Channel<Int>()
        val job = launch(dispatcher) {
            try {
                try {
                    //无论是否成功，都要继续执行
                    initLatch?.await(1000, TimeUnit.MILLISECONDS)
                } catch (ex: InterruptedException) {
                    LogUtils2.logDebugWithThrowable(TAG, "ensureInited error", ex)
                }
                // The flow never completes, so this block ends only when the job is cancelled
                // after the first value or when the timeout fires.
                withTimeout(4000) {
                    queryAllSubscribedCards().collect {
                        channel.send(it)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                LogUtils2.logErrorWithThrowable(TAG, "syncQueryAllSubscribedCards TimeoutCancellationException", e)
                channel.send(CARD_TYPE_UNSUPPORTED)
            } catch (e: Exception) {
                LogUtils2.logErrorWithThrowable(TAG, "syncQueryAllSubscribedCards error", e)
                channel.send(CARD_TYPE_UNSUPPORTED)
            }
        }
        // Takes the first code. The job must then be cancelled, because its collect would
        // otherwise keep waiting on the unclosed channel until the timeout.
        val result = channel.receive()
        job.cancel()
        job.join()
        result
    }
}
