/*
 * Queues outgoing Messenger requests to a bound service, binds on demand, and sends the queue once
 * a connection exists. Each request gets an increasing id in Message.what, and its callback is
 * stored in pendingRequests under that same id. Replies come back on a private HandlerThread
 * through replyMessenger and ResponseHandlerCallback. The same handler also receives a delayed
 * runnable for each request. A null serviceMessenger means not connected, which makes request and
 * sendQueuedMessages bind instead of send. Set context, serviceAction and servicePackage before
 * calling request.
 */
package com.oplus.card.request

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import cardrequest.util.CardRequestLog
import com.heytap.msp.sdk.common.statics.MultiTaskRunnable
import version.AssistantScreenVersionChecker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * 完成服务连接后的任务调度
 */
class CardServiceReqProxy {

    companion object {
        private const val TAG = "CardServiceReqProxy"
    }

    /**
     * Source of request ids; it is incremented before use, so the first id is 1.
     */
    private val requestCounter = AtomicInteger(0)
    /**
     * Messages waiting to be sent; ids enter in increasing order, and removeQueuedMessage relies
     * on that order to stop early.
     */
    private val messageQueue = ConcurrentLinkedQueue<Message>()
    /**
     * Callbacks keyed by message id; unbindIfIdle unbinds only while this map and the queue are
     * both empty.
     */
    internal val pendingRequests = ConcurrentHashMap<Int, ReqResponse<Any?>>()

    /**
     * While null, request fails with NOT_INIT and bindService binds nothing.
     */
    var context: Context? = null

    // ========== 服务连接相关 ==========
    private var replyMessenger: Messenger? = null
    /**
     * Linked to the service binder in onServiceConnected and unlinked in unbindIfIdle before
     * unbinding.
     */
    internal val deathRecipient = DeathRecipientProxy(0, this)
    /**
     * Set only in onServiceConnected; cleared on disconnect and on unbind.
     */
    internal var serviceMessenger: Messenger? = null

    /**
     * Intent action used to bind; a non-empty servicePackage limits the intent to that package.
     */
    var serviceAction = ""
    var servicePackage = ""

    /**
     * Runs on the HandlerThread and handles both service replies and the delayed runnables posted
     * by request.
     */
    private var handler: Handler? = null

    init {
        // 创建消息处理线程
        val handlerThread = HandlerThread("CardRequestSDK.CardServiceReqProxy")
        // The thread must be started before its looper is read below.
        handlerThread.start()
        // 创建消息处理函数
        handler = Handler(
            handlerThread.looper,
            ResponseHandlerCallback(this)
        )

        // 创建服务返回的消息接收器
        replyMessenger = Messenger(handler)
    }

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            CardRequestLog.info(TAG, "onServiceConnected")
            try {
                if (null != service) {
                    serviceMessenger = Messenger(service)
                    service.linkToDeath(deathRecipient, 0)

                    // 连接成功后把队列中的消息发送给服务
                    sendQueuedMessages()
                }
            } catch (t: Throwable) {
                CardRequestLog.error(TAG, "onServiceConnected error:${t.message}")
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            CardRequestLog.info(TAG, "onServiceDisconnected")
            // With the messenger cleared, the next sendQueuedMessages or request call binds
            // again instead of sending.
            serviceMessenger = null
        }
    }

    /**
     * Only a thrown exception reaches failPendingRequests; a bind that never connects leaves
     * requests pending.
     */
    @Synchronized
    private fun bindService() {
        try {
            val intent = Intent(serviceAction)
            if (servicePackage.isNotEmpty()) {
                intent.setPackage(servicePackage)
            }
            if (CardRequestLog.enabled) {
                CardRequestLog.debug(TAG, "bindService")
            }
            // BIND_AUTO_CREATE starts the service if needed, and BIND_IMPORTANT raises its
            // priority while bound.
            context?.bindService(
                intent, connection,
                Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT
            )
        } catch (t: Throwable) {
            failPendingRequests()
            CardRequestLog.error(TAG, "bindService error:${t.message}")
        }
    }

    /**
     * Fails every pending callback with BIND_SERVICE_EXCEPTION and drops its queued message, so a
     * later bind won't send it.
     */
    private fun failPendingRequests() {
        val iterator = pendingRequests.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.onFail(
                ResultErrorCode.BIND_SERVICE_EXCEPTION.value,
                "bind service exception"
            )
            removeQueuedMessage(entry.key)
            iterator.remove()
        }
    }

    /**
     * Sends in queue order and removes a message only after its send returns, so a RemoteException
     * leaves that message queued and propagates to the caller.
     */
    @Synchronized
    @Throws(RemoteException::class)
    private fun sendQueuedMessages() {
        if (CardRequestLog.enabled) {
            CardRequestLog.debug(TAG, "dealMessage")
        }
        val msgIterator = messageQueue.iterator()
        while (msgIterator.hasNext()) {
            // Re-checked on each pass because onServiceDisconnected clears the messenger without
            // taking this lock.
            if (null == serviceMessenger) {
                break
            }
            // 发送多个消息时，需要删除已发送的消息
            serviceMessenger?.send(msgIterator.next())
            msgIterator.remove()
        }

        // 检查本次请求是否要重新连接服务
        if (messageQueue.size > 0 && null == serviceMessenger) {
            bindService()
        }
    }

    /**
     * 删除队列中对应本次请求id的消息
     */
    internal fun removeQueuedMessage(target: Int) {
        val msgIterator = messageQueue.iterator()
        while (msgIterator.hasNext()) {
            val id = msgIterator.next().what
            if (id == target) {
                msgIterator.remove()
            } else if (id > target) {
                // 消息id是递增的
                break
            }
        }
    }

    /**
     * 发送消息
     */
    @Synchronized
    fun <T> request(
        serviceType: Int,
        methodType: Int,
        data: Bundle?,
        response: ReqResponse<T>
    ) {
        try {
            CardRequestLog.info(
                TAG,
                "sendMessage,serviceType=$serviceType,methodType=$methodType"
            )
            if (null == context) {
                CardRequestLog.error(TAG, "sendMessage sdk not init!")
                response.onFailResponse(
                    ResultErrorCode.NOT_INIT.value, ""
                )
                return
            }

            @Suppress("UNCHECKED_CAST")
            if (serviceType == ReqServiceType.CARDS_SUBSCRIBE.ordinal &&
                !AssistantScreenVersionChecker.isVersionSupported(context!!)
            ) {
                CardRequestLog.error(TAG, "sendMessage,assistantscreen version not support,return!")
                response.onFailResponse(
                    ResultErrorCode.NOT_SUPPORT.value, "assistantscreen version not support"
                )
                return
            }

            // id太大时重置，由于id不是无限递增的，可能会有重复id消息存在于映射表中
            if (requestCounter.get() > 100000 && pendingRequests.isEmpty()) {
                requestCounter.set(0)
            }
            // 防止消息过多
            if (messageQueue.size > 10) {
                CardRequestLog.error(TAG, "sendMessage,too much request,return!")
                response.onFailResponse(
                    ResultErrorCode.REQ_OVER_LIMITS.value, "too much request, please wait"
                )
                return
            }

            val message = Message.obtain()
            message.what = requestCounter.incrementAndGet()
            message.arg1 = serviceType
            message.arg2 = methodType
            message.data = data
            // Replies from the service reach the handler thread through this messenger.
            message.replyTo = replyMessenger

            // Reading the counter again gives the same id as message.what, because only this
            // synchronized method changes it. The callback is stored as Any?, so whoever completes
            // it must pass a value of the caller's T.
            pendingRequests[requestCounter.get()] = response as ReqResponse<Any?>
            messageQueue.add(message)

            // 尝试连接服务
            if (null == serviceMessenger) {
                bindService()
            } else {
                sendQueuedMessages()
            }

            // 发起超时检测
            handler?.postDelayed(
                MultiTaskRunnable(1, this, message),
                10000L
            )
        } catch (t: Throwable) {
            CardRequestLog.error(TAG, "sendMessage error:${t.message}")
        }
    }

    /**
     * unBind service if idle
     */
    @Synchronized
    fun unbindIfIdle() {
        try {
            if (null != serviceMessenger) {
                if (pendingRequests.isEmpty() && messageQueue.isEmpty()) {
                    serviceMessenger?.binder?.unlinkToDeath(deathRecipient, 0)
                    if (CardRequestLog.enabled) {
                        CardRequestLog.debug(TAG, "unBindService")
                    }
                    context?.unbindService(connection)
                    serviceMessenger = null
                }
            }
        } catch (t: Throwable) {
            CardRequestLog.error(TAG, "unBindService error:${t.message}")
        }
    }
}
