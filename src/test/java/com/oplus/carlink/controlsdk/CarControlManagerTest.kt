/*
 * Checks the control SDK's round trip over a binder. The test registers FakeControlService for the
 * control service's intent, and CarControlManager.init binds to it and sends "init" with the
 * manager's own callback binder. onControl then sends "control" with the command as JSON and its
 * source. The service answers by calling the client back with notify_control_result, whose JSON
 * Response reaches the listener's onControlResult. The main looper is idled after init so the
 * binding and the init call finish before the command goes out.
 */
package com.oplus.carlink.controlsdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.oplus.carlink.ICallable
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.Response
import listener.ControlListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarControlManagerTest {

    /** The control service's side of the binder: records the calls, answers a control with its result. */
    private class FakeControlService : ICallable.Stub() {
        /**
         * Set by the "init" call; a "control" call that came before init would fail on the !!
         * below.
         */
        var client: ICallable? = null
        val calls = mutableListOf<Pair<String, Bundle?>>()

        /**
         * Every call is recorded with its parameters, so the test can check both the order and the
         * arguments of what the manager sent.
         */
        override fun callMethod(method: String?, id: String?, params: Bundle?): Bundle? {
            calls += method!! to params
            return when (method) {
                "init" -> {
                    client = ICallable.Stub.asInterface(params!!.getBinder("callback"))
                    null
                }
                "control" -> {
                    // The result is JSON nested twice: the ControlResult is serialized into the
                    // Response's content, and the Response into the "content" extra.
                    val content = Response(0, "done", Gson().toJson(ControlResult("lock", "on", null)))
                    // The callback runs inside callMethod, so the result reaches the manager
                    // during the control call itself. The test reads results right after onControl
                    // without idling the looper.
                    client!!.callMethod("notify_control_result", null, Bundle().apply {
                        putString("car_id", "car1")
                        putString("content", Gson().toJson(content))
                    })
                    Bundle().apply { putInt("code", 0) }
                }
                else -> Bundle().apply { putInt("code", -1) }
            }
        }
    }

    @Test
    fun aControlCommandGoesOutAndItsResultComesBack() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = FakeControlService()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setClassName(
                "com.heytap.opluscarlink",
                "com.heytap.opluscarlink.carcontrol.export.ControlExportedService"
            ),
            ComponentName("com.heytap.opluscarlink", "com.heytap.opluscarlink.carcontrol.export.ControlExportedService"),
            service
        )
        // Each triple holds the code, result and message exactly as onControlResult received them.
        val results = mutableListOf<Triple<Int, ControlResult?, String>>()
        val manager = CarControlManager.getInstance()
        manager.init(app)
        manager.addControlCallback(object : ControlListener {
            override fun onControlServiceReady() {}
            override fun onControlServiceLost() {}
            override fun onControlResult(code: Int, result: ControlResult?, msg: String) {
                results += Triple(code, result, msg)
            }
            override fun onCarInfoChanged(code: Int, result: CarInfoResult?, msg: String?) {}
            override fun onCarStatusChanged(carId: String?, code: Int, result: CarStatusResult?, msg: String?) {}
            override fun onCarActiveResult(code: Int, msg: String?) {}
            override fun onCarActiveTask(task: ActiveTask?) {}
        })
        shadowOf(Looper.getMainLooper()).idle()

        val sent = manager.onControl(ControlCommand("car1", emptyList()), "mini")

        assertTrue(sent)
        // Exactly two calls are expected: init once, then the single control.
        assertEquals(listOf("init", "control"), service.calls.map { it.first })
        val params = service.calls[1].second!!
        assertEquals("car1", Gson().fromJson(params.getString("control_command"), ControlCommand::class.java).carId)
        assertEquals("mini", params.getString("source"))
        // Expected: code 0 and message "done" from the Response, and the result rebuilt from its
        // content.
        assertEquals(listOf(Triple(0, ControlResult("lock", "on", null), "done")), results)
    }
}
