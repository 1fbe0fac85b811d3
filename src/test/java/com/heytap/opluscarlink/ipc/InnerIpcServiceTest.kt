/*
 * Tests InnerIpcService and the client-side InnerIpcServiceManager. A request through the binder
 * from onBind goes to the processor registered in ProcessorRegistry for its command. The
 * processor's return value comes back under CALL_PROCESS_RESPONSE, and results it sends later go
 * through the callback registered on the binder. The digital-key tests install a key before each
 * test, send commands and wait for the answers collected in results; requestCatchingUncaught also
 * traps exceptions thrown on other threads. The manager tests replace bindService with
 * ContextWrapper overrides to drive a refused bind and a connect and disconnect done by hand.
 */
package com.heytap.opluscarlink.ipc

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.os.Looper
import com.oplus.cardigitalkey.CarDigitalKeyService
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.IInnerIpcInterface
import com.oplus.carlink.data.interprocess.InnerIpcServiceManager
import com.oplus.carlink.data.interprocess.ProcessorRegistry
import ipc.IpcProcessor
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The inner IPC service: its routing, and the digital-key commands answered through the caller's callback. */
@RunWith(RobolectricTestRunner::class)
class InnerIpcServiceTest {
    /**
     * Answers the command echo by joining params and args with a slash. It keeps the callback it
     * is handed, so tests can see which callback the service attached and send results through it.
     */
    private class EchoProcessor : IpcProcessor {
        var attached: IInnerIpcCallback? = null
        override fun getCommand() = "echo"
        override fun setCallback(callback: IInnerIpcCallback?) {
            attached = callback
        }
        override fun process(params: String, args: String) = "$params/$args"
    }

    @Test
    fun requestGoesToTheProcessorOfItsCommandWithTheCallback() {
        val processor = EchoProcessor()
        ProcessorRegistry.register(processor)
        val service = Robolectric.buildService(InnerIpcService::class.java).create().get()
        val binder = IInnerIpcInterface.Stub.asInterface(service.onBind(Intent("oplus.intent.action.carlink.INNER_IPC")))
        val callback = object : IInnerIpcCallback.Stub() {
            override fun result(key: String?, value: String?) = Unit
        }
        binder.register(callback)

        assertEquals("a/b", binder.request("echo", "a", "b")!!.getString("CALL_PROCESS_RESPONSE"))
        // Registering hands the very same callback object to the processor, and unregistering sets
        // it back to null.
        assertSame(callback, processor.attached)
        binder.unregister(callback)
        assertNull(processor.attached)
        // A command with no registered processor still returns a bundle, but with no response
        // string in it.
        assertNull(binder.request("missing", "a", "b")!!.getString("CALL_PROCESS_RESPONSE"))
    }

    /**
     * Records every callback result as key=value, in arrival order. The digital-key tests read it
     * and the manager test writes to it.
     */
    private val results = CopyOnWriteArrayList<String>()
    private val ipcCallback = object : IInnerIpcCallback.Stub() {
        override fun result(key: String?, value: String?) {
            results.add("$key=$value")
        }
    }

    /**
     * Each round idles the main looper by 50 ms of looper time plus a 5 ms real sleep for other
     * threads. It stops after at most 400 rounds and returns without failing.
     */
    private fun waitFor(done: () -> Boolean) {
        var rounds = 0
        while (!done() && rounds++ < 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DigitalKeyServices.installWithKey(app)
    }

    @Test
    fun connectsTheCarThenReportsItsStatus() {
        val binder = Robolectric.buildService(InnerIpcService::class.java).create().get().onBind(Intent())
        val ipc = IInnerIpcInterface.Stub.asInterface(binder)
        ipc.register(ipcCallback)

        // Before any connect the status is STATUS_DISCONNECTED. Each request is awaited before the
        // next, so results keeps request order.
        ipc.request("get_vehicle_status", "VIN1", "")
        waitFor { results.size == 1 }
        // For connect_vehicle the car id goes in the third argument, not the second as for
        // get_vehicle_status.
        ipc.request("connect_vehicle", "connect_vehicle", "VIN1")
        waitFor { results.size == 2 }
        ipc.request("get_vehicle_status", "VIN1", "")
        waitFor { results.size == 3 }

        assertEquals(
            listOf(
                "get_vehicle_status=${CarDigitalKeyService.STATUS_DISCONNECTED}",
                "connect_vehicle={\"code\":2,\"msg\":\"\"}",
                "get_vehicle_status=${CarDigitalKeyService.STATUS_CONNECTED}",
            ),
            results
        )
    }

    @Test
    fun aKeyTheWalletLacksIsLoggedAndAnswersNothing() {
        // No key is installed for VIN9. The processor's log must contain 20100, and no callback
        // result may arrive.
        val logged = { ShadowLog.getLogsForTag("CarLink.APP.GetVehicleStatusProcessor").any { it.msg.contains("20100") } }
        requestCatchingUncaught("get_vehicle_status", "VIN9", logged)
        assertTrue(logged())
        assertEquals(listOf<String>(), results)
    }

    @Test
    fun aGracePeriodThatIsNoNumberIsAnsweredFalse() {
        // The request's args string is empty, and the only answer expected is false, with no
        // exception on any thread.
        requestCatchingUncaught("set_verify_setting", "VIN1") { results.isNotEmpty() }
        assertEquals(listOf("set_verify_setting=false"), results)
    }

    /** Sends a request to a new service and waits until done; no exception may escape on a worker thread. */
    private fun requestCatchingUncaught(method: String, id: String, done: () -> Boolean) {
        // An exception that escapes on a worker thread reaches the default handler (on a phone it ends the process).
        val uncaught = CopyOnWriteArrayList<Throwable>()
        // The previous handler is saved and restored in finally, so the trap does not outlive this
        // call even when an assert fails.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            val ipc = IInnerIpcInterface.Stub.asInterface(
                Robolectric.buildService(InnerIpcService::class.java).create().get().onBind(Intent()))
            ipc.register(ipcCallback)
            ipc.request(method, id, "")
            // Waiting ends early on the first uncaught exception, which then fails the assert
            // below.
            waitFor { done() || uncaught.isNotEmpty() }
            assertEquals(listOf<Throwable>(), uncaught)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun aRefusedBindIsReportedAndALaterBindTriesAgain() {
        // Holder.getInstance gives a shared manager, so state such as connecting carries over
        // between calls on it.
        val manager = InnerIpcServiceManager.Holder.getInstance()
        var binds = 0
        val refusing = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
                binds++
                return false
            }
        }
        val reported = mutableListOf<Boolean>()
        // Each bind call asks bindService again after a refusal, and each refusal is reported to
        // that call's listener as false.
        manager.bind(refusing) { connected, _ -> reported.add(connected) }
        manager.bind(refusing) { connected, _ -> reported.add(connected) }

        assertEquals(2, binds)
        assertEquals(listOf(false, false), reported)
        // After the refusals, connecting is left false.
        assertFalse(manager.connecting)
    }

    @Test
    fun aCallbackStillGetsItsResultAfterAnotherIsUnregistered() {
        val processor = EchoProcessor()
        ProcessorRegistry.register(processor)
        val manager = InnerIpcServiceManager.Holder.getInstance()
        var connection: ServiceConnection? = null
        val binding = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            // Keeps the ServiceConnection instead of binding, so the test connects and disconnects
            // it by hand.
            override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
                connection = conn
                return true
            }
        }
        manager.bind(binding, null)
        val name = ComponentName(binding, InnerIpcService::class.java)
        // Connecting hands the manager a new service's binder. manager.service below is the
        // interface over that binder.
        connection!!.onServiceConnected(name, Robolectric.buildService(InnerIpcService::class.java).create().get().onBind(Intent()))
        val leaving: (String?, String?) -> Unit = { _, _ -> }
        manager.registerCallback(leaving)
        manager.registerCallback { key, value -> results.add("$key=$value") }

        // Unregistering one callback must not drop the other, so results gets exactly one entry,
        // from the remaining callback.
        manager.unregisterCallback(leaving)
        manager.service!!.request("echo", "a", "b")
        // The result is sent through the callback the service attached to the processor when the
        // manager registered with it. It must reach the manager's remaining callback before the
        // disconnect.
        processor.attached?.result("echo", "done")
        connection!!.onServiceDisconnected(name)

        assertEquals(listOf("echo=done"), results)
    }
}
