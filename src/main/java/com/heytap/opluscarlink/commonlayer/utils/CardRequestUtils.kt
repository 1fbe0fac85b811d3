/*
 * Asks the card service whether a card of a given type is shown in the launcher or on the
 * assistant screen, and opens the card store page for a type. querySubscribedCards first asks
 * whether subscribing is supported and, for a support answer of 0, 1 or 2, then requests the
 * subscribed cards. Each callback reports its verdict by sending 0, 1 or 2 on a shared channel
 * from a new IO coroutine, and that channel is returned as a Flow. syncQuerySubscribedCards blocks
 * its caller until the first value arrives, with the wait bounded by timeouts.
 */
package com.heytap.opluscarlink.commonlayer.utils

import com.oplus.carlink.domain.utils.LogUtils2
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.oplus.card.request.CardReqFacade
import com.oplus.card.request.CardRequestCallback
import com.oplus.card.request.CardRequestMethod
import com.oplus.card.request.CardRequestModule
import com.oplus.card.request.SubscribedCardsResultHandler
import com.oplus.card.request.SupportSubscribeResultHandler
import com.oplus.cardservice.repository.request.data.CardShowInfo
import com.platform.usercenter.common.util.FlowUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object CardRequestUtils {

    private const val TAG = "CardRequestUtils"
    val ioDispatcher = Dispatchers.IO

    /**
     * When set, syncQuerySubscribedCards waits on this latch for up to 1000 ms before querying. A
     * null latch skips the wait, and the query goes ahead even if the wait times out, because the
     * result of await is ignored.
     */
    var initLatch: CountDownLatch? = null

    /**
     * Turns the subscribed-cards reply into 1 or 2. Only the first list entry is checked: 1 if it
     * is in the launcher or assistant screen, and 2 for an empty list, a card shown in neither
     * place, or a failed request.
     */
    private class ReqSubscribedCardsCallback(
        private val channel: Channel<Int>
    ) : CardRequestCallback<List<CardShowInfo>> {
        override fun onSuccess(resp: List<CardShowInfo>) {
            LogUtils2.debug(TAG, "reqSubscribedCards onSuccess")
            // Channel.send suspends and onSuccess is not a suspend function, so the send runs in
            // its own coroutine.
            CoroutineScope(ioDispatcher).launch {
                if (resp.isNullOrEmpty()) {
                    LogUtils2.debug(TAG, "reqSubscribedCards data is null")
                    channel.send(2)
                } else {
                    val cardShowInfo = resp[0]
                    LogUtils2.debug(TAG, "cardShowInfo isInLauncher:${cardShowInfo.isInLauncher},isInAssistantScreen:${cardShowInfo.isInAssistantScreen}")
                    if (cardShowInfo.isInLauncher || cardShowInfo.isInAssistantScreen) {
                        channel.send(1)
                    } else {
                        channel.send(2)
                    }
                }
            }
        }

        override fun onFail(errCode: Int, errString: String?) {
            LogUtils2.error(TAG, "reqSubscribedCards errCode:$errCode,errString:$errString")
            CoroutineScope(ioDispatcher).launch {
                channel.send(2)
            }
        }
    }

    /**
     * Opens the card store detail page through an ACTION_VIEW intent that carries type as
     * cardType; for example, type 5 gives cardType=5.
     */
    fun skipToCardStore(context: Context, type: Int) {
        LogUtils2.info(TAG, "skipToCardStore type:$type")
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("assistantscreen://cardstore/detailPage?astActivity=test&astPkg=test&cardType=$type")
        )
        context.startActivity(intent)
    }

    /**
     * Passes each value the flow emits into the channel, where the blocking caller picks it up
     * with receive.
     */
    private class ChannelEmitter(private val channel: Channel<Int>) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            channel.send(value)
        }
    }

    /**
     * Returns the first verdict: 1 for shown, 2 for not shown, and 0 for unsupported, failed or
     * timed out. runBlocking holds the calling thread for up to about three seconds: one second on
     * the latch plus two seconds for the query.
     */
    fun syncQuerySubscribedCards(type: Int): Int {
        val channel = Channel<Int>()
        return runBlocking {
            val job = launch(ioDispatcher) {
                try {
                    try {
                        initLatch?.await(1000, TimeUnit.MILLISECONDS)
                    } catch (e: InterruptedException) {
                        LogUtils2.error(TAG, "ensureInited error", e)
                    }
                    // The timeout covers only the query. When it expires, 0 is sent so that
                    // receive does not wait forever.
                    withTimeout(1000L * 2) {
                        querySubscribedCards(type).collect(ChannelEmitter(channel))
                    }
                } catch (e: TimeoutCancellationException) {
                    LogUtils2.warn(TAG, "querySubscribedCardsBlocking TimeoutCancellationException", e)
                    channel.send(0)
                }
            }

            // Only the first value is used. cancel stops the collection, which would otherwise
            // keep waiting on the flow, and join waits until it has finished.
            val result = channel.receive()
            job.cancel()
            job.join()
            result
        }
    }

    // Emits 1 if the card is shown in the launcher or assistant screen, 2 if it is not,
    // and 0 if subscribing is not supported or the query fails.
    fun querySubscribedCards(type: Int): Flow<Int> {
        // A rendezvous channel shared by both callbacks. Each send waits in its coroutine until a
        // collector takes the value.
        val channel = Channel<Int>()
        val callback = object : CardRequestCallback<Int> {
            override fun onSuccess(resp: Int) {
                LogUtils2.debug(TAG, "reqIfSupportSubscribe onSuccess:$resp")
                CoroutineScope(ioDispatcher).launch {
                    // Support answers 0, 1 and 2 go on to the subscribed-cards request. Any other
                    // answer reports 0 at once; for example, a resp of 3 gives 0.
                    if (resp == 0 || resp == 1 || resp == 2) {
                        CardReqFacade.getInstance().request(
                            CardRequestModule.SUBSCRIPTION - 1, CardRequestMethod.SUBSCRIBED_CARDS - 1,
                            Bundle().apply {
                                putInt("type", type)
                            }, SubscribedCardsResultHandler(
                                ReqSubscribedCardsCallback(channel), type, true
                            )
                        )
                    } else {
                        channel.send(0)
                    }
                }
            }

            override fun onFail(errCode: Int, errString: String?) {
                LogUtils2.error(TAG, "reqIfSupportSubscribe errCode:$errCode,errString:$errString")
                CoroutineScope(ioDispatcher).launch {
                    channel.send(0)
                }
            }
        }
        // The support request is sent as soon as this function is called, before the returned flow
        // is collected. Until collection starts, the callbacks' sends wait in their coroutines.
        CardReqFacade.getInstance().request(
            CardRequestModule.SUBSCRIPTION - 1, CardRequestMethod.IF_SUPPORT_SUBSCRIBE - 1,
            Bundle().apply {
                putInt("type", type)
            }, SupportSubscribeResultHandler(
                callback, type, true
            )
        )
        return FlowUtils.toFlow(channel)
    }
}
