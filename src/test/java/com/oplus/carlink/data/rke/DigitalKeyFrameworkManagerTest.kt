/*
 * Drives DigitalKeyFrameworkManager against digital key services installed into the Robolectric
 * application, covering suspending queries, callback-based calls and execution-status callbacks.
 * Suspending calls run on the IO dispatcher while the test thread keeps advancing the main looper,
 * where the service connection is delivered. Callback results go into the shared events list as
 * text, so each test waits for a count of events and then compares the strings. The last test
 * writes statusCache directly to check that a request repeating a remembered state gets no
 * callback while a differing one runs.
 */
package com.oplus.carlink.data.rke

import android.os.Looper
import com.oplus.cardigitalkey.CarDigitalKeyService
import com.oplus.cardigitalkey.DigitalKeyServices
import control.RkeInstruction
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DigitalKeyFrameworkManagerTest {
    /**
     * A copy-on-write list, since callbacks may add to it from other threads while waitFor reads
     * its size.
     */
    private val events = CopyOnWriteArrayList<Any?>()

    /**
     * onResult is recorded as "<tag> <value>" and onError as "<tag> error <message>"; for example
     * a null Void result under tag "action" becomes "action null".
     */
    private fun <T> callback(tag: String) = object : ResultCallback<T> {
        override fun onError(th: Throwable?) {
            events.add("$tag error ${th?.message}")
        }

        override fun onResult(t: T) {
            events.add("$tag $t")
        }
    }

    /** Lets the main looper deliver the service connection (and time pass) until done() holds. */
    private fun waitFor(done: () -> Boolean) {
        var rounds = 0
        // At most 400 rounds: 20 s of looper time (400 × 50 ms) and about 2 s of real sleep; on
        // timeout it returns without failing and the assertions that follow report the miss.
        while (!done() && rounds++ < 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun <T> call(block: suspend () -> T): T {
        // runCatching keeps a failure inside the Deferred, so getOrThrow rethrows it on the test
        // thread instead of it staying in the IO scope.
        val result = CoroutineScope(Dispatchers.IO).async { runCatching { block() } }
        waitFor { result.isCompleted }
        // Once waitFor has seen completion, runBlocking only unwraps the finished result.
        return runBlocking { result.await() }.getOrThrow()
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The installed services hold a key; the assertions below expect "VIN1" named "My car".
        DigitalKeyServices.installWithKey(app)
    }

    @Test
    fun connectsReadsTheKeyAndItsVehicleState() {
        val manager = DigitalKeyFrameworkManager()
        assertEquals(listOf("VIN1"), call { manager.listDigitalKeys() })
        assertEquals("My car", call { manager.getDigitalKey("VIN1") }.friendlyName)
        // The vehicle starts disconnected, so connectVehicle must run before the second status
        // read for it to report connected.
        assertEquals(CarDigitalKeyService.STATUS_DISCONNECTED, call { manager.getVehicleStatus("VIN1") })
        call { manager.connectVehicle("VIN1") }
        assertEquals(CarDigitalKeyService.STATUS_CONNECTED, call { manager.getVehicleStatus("VIN1") })

        // These two calls answer through callbacks rather than suspending; VIN2 is answered with
        // the framework's no-key error.
        manager.getSupportCapacity("VIN1", callback("capacity"))
        manager.checkAuthorizations("VIN2", callback("auth"))
        // Waits for both callbacks; the check below compares a set because they may arrive in
        // either order.
        waitFor { events.size == 2 }
        // The framework's "no key" code reaches the caller as it is; capacity 3 = key and RKE.
        assertEquals(setOf("capacity 3", "auth error ${CarDigitalKeyService.ERROR_NO_KEY}"), events.toSet())
    }

    @Test
    fun bindsAKeyThenRunsAnActionAndReadsAllStatus() {
        val manager = DigitalKeyFrameworkManager()
        val execution = CopyOnWriteArrayList<String>()
        // Registered for VIN1 before the action so both the execution report and the function
        // status are caught.
        manager.registerCallback(object : RkeService.ExecutionCallback {
            override fun onExecutionStatus(functionId: Int, actionId: Int, statusId: Int) {
                execution.add("exec $functionId/$actionId/$statusId")
            }

            override fun onFunctionStatus(functionId: Int, statusId: Int) {
                execution.add("status $functionId/$statusId")
            }

            override fun onComplete() {}
        }, "VIN1")
        // Function 5, action 1: success reaches the callback as a null Void ("action null"), while
        // the execution callback sees status 0 and the function status becomes 1.
        manager.requestAction("VIN1", 5, 1, callback<Void?>("action"))
        waitFor { execution.size == 2 && events.size == 1 }
        assertEquals(listOf("action null"), events)
        assertEquals(setOf("exec 5/1/0", "status 5/1"), execution.toSet())

        // With a caller waiting for all statuses, the states are queued and handed over together.
        manager.requestRkeAllStatus("VIN1", intArrayOf(5), callback<List<RkeInstruction>>("all"))
        // events[1] is the all-status result: one RkeInstruction for VIN1, function 5, state 1,
        // the same state reported above.
        waitFor { events.size == 2 }
        assertEquals("all " + listOf(RkeInstruction("VIN1", 5, 1)), events[1])
    }

    @Test
    fun anActionThatRepeatsTheConfirmedStateIsStoppedAndErrorsAreMapped() {
        val manager = DigitalKeyFrameworkManager()
        // An enduring confirmation of function 5 with action 1 is remembered for the key ...
        manager.statusCache["VIN1+5"] = 1
        // ... so asking for action 1 again stops it (no state change), and the next request runs.
        manager.requestAction("VIN1", 5, 1, callback<Void?>("first"))
        // Action 2 differs from the cached state 1, so it runs and answers "second null"; the
        // first request, repeating action 1, produces no event at all.
        manager.requestAction("VIN1", 5, 2, callback<Void?>("second"))
        waitFor { events.size == 1 }
        assertEquals(listOf("second null"), events)
        // The cache entry "VIN1+5" is gone after these requests, leaving the map empty.
        assertEquals(emptySet<String>(), manager.statusCache.keys)

        // The framework's error codes reach the all-status caller as the app's codes.
        manager.requestRkeAllStatus("VIN2", intArrayOf(5), callback<List<RkeInstruction>>("all"))
        waitFor { events.size == 2 }
        assertEquals("all error 22100", events[1])
    }
}
