/*
 * Tests two failure paths of the card service request proxy. A request to an installed host whose
 * service never answers stays pending until a timeout task on the proxy's own looper thread fails
 * it with REQ_TIME_OUT and removes it. A proxy with no context fails the request with NOT_INIT.
 */
package com.oplus.card.request

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CardServiceReqProxyTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Only onFail is overridden, because both tests expect a failure. The latch lets the test wait
     * for a callback that may arrive on another thread.
     */
    private class Answer : ReqResponse<Any?>(false) {
        val done = CountDownLatch(1)
        var code = 0
        override fun onFail(errCode: Int, errString: String?) {
            code = errCode
            done.countDown()
        }
    }

    @Test
    fun unansweredRequestFailsWithTimeoutOnce() {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = HOST })
        val proxy = CardServiceReqProxy().apply {
            this.context = this@CardServiceReqProxyTest.context
            serviceAction = "com.example.card.REQUEST"
            servicePackage = HOST
        }
        val answer = Answer()
        proxy.request(ReqServiceType.CARDS_SUBSCRIBE.ordinal, 0, Bundle(), answer)
        // Until the timeout fires, the unanswered request stays in pendingRequests.
        assertEquals(1, proxy.pendingRequests.size)

        // The service never answers: after 10 s the timeout task fails the request and drops it.
        val looper = ShadowLooper.getAllLoopers().first { it.thread.name == "CardRequestSDK.CardServiceReqProxy" }
        // Advancing that looper by 11 s passes the 10 s timeout in one step, with no real waiting.
        shadowOf(looper).idleFor(Duration.ofSeconds(11))
        // The failure callback is then awaited for up to 5 real seconds.
        assertTrue(answer.done.await(5, TimeUnit.SECONDS))
        assertEquals(ResultErrorCode.REQ_TIME_OUT.value, answer.code)
        assertEquals(0, proxy.pendingRequests.size)
    }

    @Test
    fun withoutContextTheRequestFailsAsNotInit() {
        val answer = Answer()
        CardServiceReqProxy().request(ReqServiceType.CARDS_SUBSCRIBE.ordinal, 0, Bundle(), answer)
        assertTrue(answer.done.await(5, TimeUnit.SECONDS))
        assertEquals(ResultErrorCode.NOT_INIT.value, answer.code)
    }

    companion object {
        const val HOST = "com.coloros.assistantscreen"
    }
}
