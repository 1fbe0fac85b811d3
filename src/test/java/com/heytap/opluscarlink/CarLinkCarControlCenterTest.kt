/*
 * Checks that dismissCarAlerts reaches the control SDK service through a bound binder, and that a
 * nonzero code in that service's reply comes back as an ApiException carrying the same code. The
 * fake SdkService records each request as method name, dismiss source and alerts joined by colons,
 * then answers through the callback with its configured code. Robolectric hands that stub to any
 * bind of the named component. The suspend call runs under runBlocking on a worker thread while
 * the test thread pumps the main looper, where the bind's connection callbacks are delivered. A
 * second call then checks that the same stub receives it.
 */
package com.heytap.opluscarlink

import android.app.Application
import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import com.oplus.carlink.ICallback
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.exception.ApiException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CarLinkCarControlCenterTest {
    /** The SDK service's side: records the request and answers with [code]. */
    private class SdkService(private val code: Int) : ICarControlCenterClient.Stub() {
        /**
         * For a CARD dismiss of an empty list, an entry reads
         * "CarLinkCarControlCenter.dismissCarAlerts:CARD:[]"; a key missing from the bundle would
         * show as null.
         */
        val methods = ArrayList<String>()
        override fun request(str: String, bundle: Bundle, callback: ICallback) {
            methods.add(str + ":" + bundle.getSerializable("dismissSourceType") + ":" + bundle.getString("carAlerts"))
            callback.onResult(Bundle().apply {
                putInt("code", code)
                // Code 0 pairs with an empty message, and any other code, such as 20003 here, with
                // a non-empty one.
                putString("error_message", if (code == 0) "" else "no car")
            })
        }
    }

    /**
     * Pumps the main looper in 10 ms steps until the future finishes, for at most 400 rounds
     * (roughly 4 s plus idle time), then waits up to one more second; if it is still not done, get
     * throws TimeoutException and the test fails.
     */
    private fun <T> awaitOnMainLooper(future: Future<T>): T {
        var rounds = 0
        // rounds++ compares before it increments, so the loop body runs at most 400 times.
        while (!future.isDone && rounds++ < 400) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return future.get(1, TimeUnit.SECONDS)
    }

    @Test
    fun dismissGoesToTheSdkServiceAndItsErrorComesBackAsApiException() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The shared application context is set before any call that binds.
        CarStatusUtils.applicationContext = app
        val failing = SdkService(20003)
        // Any bindService to this component name now connects straight to the failing stub.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.heytap.opluscarlink.carcontrol.export.ControlSDKService"), failing
        )
        val worker = Executors.newSingleThreadExecutor()
        // The call must run off the main thread, because blocking the main thread would stop the
        // looper from delivering the connection; runCatching returns the thrown Throwable, or null
        // if the call succeeded.
        val error = awaitOnMainLooper(worker.submit<Throwable?> {
            runCatching { runBlocking { dismissCarAlerts(DismissSourceType.CARD, emptyList()) } }.exceptionOrNull()
        })
        assertEquals(listOf("CarLinkCarControlCenter.dismissCarAlerts:CARD:[]"), failing.methods)
        // If nothing was thrown, error is null and this cast fails too, so the test fails on
        // either a missing or a wrong exception.
        assertEquals(20003, (error as ApiException).code)

        // The connection is kept: the next request goes through the same client.
        awaitOnMainLooper(worker.submit<Throwable?> {
            runCatching { runBlocking { dismissCarAlerts(DismissSourceType.CONTROL, emptyList()) } }.exceptionOrNull()
        })
        // Two entries show the second dismiss reached the same stub even after the first one
        // failed.
        assertEquals(2, failing.methods.size)
        // Lets the worker thread end once the submitted tasks are done.
        worker.shutdown()
    }
}
