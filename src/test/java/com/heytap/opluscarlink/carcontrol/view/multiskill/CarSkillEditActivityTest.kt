package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.os.bundleOf
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.ControlExportedService
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CarSkillEditActivityTest {

    @get:Rule
    val cloud = CloudServerRule()

    private fun touch(view: android.view.View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /** Runs the main looper, its clock moving (frames come with it), until [done] holds (at most ~20 s). */
    private fun await(done: () -> Boolean): Boolean {
        repeat(200) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return done()
    }

    /**
     * V17: the editor, opened with the intent the detail page's skill entry sends, lists the car's skills;
     * a long press and drag moves one, the order is saved for the car (the control service hands it out)
     * and reset, then enabled, brings the original order back.
     */
    @Test
    fun draggedOrderIsSavedAndResetRestoresTheOriginal() {
        // frames come only as the clock moves, so the page's animations don't hold the looper
        ShadowChoreographer.setPaused(true)
        val app = cloud.context as android.app.Application
        val service = bindCar(cloud.server, "car-s1")
        service.callMethod("update_car_status", null, bundleOf("car_id" to "car-s1"))
        // the app's client of its control service (the detail page has it connected)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setClassName(app.packageName, ControlExportedService::class.java.name),
            ComponentName(app, ControlExportedService::class.java), service.asBinder()
        )
        CarControlManager.getInstance().connectRemote()
        assertTrue(ServiceCars.await { CarControlManager.getInstance().getCarStatus("car-s1")?.availableInstructions?.size == 3 })

        // the intent DetailCarControlPresenter.getCarPlusRedirect sends
        val skills = CarControlManager.getInstance().getCarStatus("car-s1")!!.availableInstructions!!
            .map { it.toCarSkillBean().apply { isQuickFeatures = it.quickFlag } }
        val intent = Intent(app, CarSkillEditActivity::class.java)
            .putParcelableArrayListExtra("carSkills", ArrayList(skills)).putExtra("carId", "car-s1")
        val editor = Robolectric.buildActivity(CarSkillEditActivity::class.java, intent).setup().get()
        val list = editor.findViewById<CarSkillRecyclerView>(R.id.rv_common_skill)!!
        assertTrue(await { list.findViewHolderForAdapterPosition(2) != null })
        val original = listOf("LOCK-CAR", "SEND-ADDRESS", "AC-TEMP")
        assertEquals(original, editor.allSkillAdapter.skillBeans.map { it.instruction })
        val reset = editor.findViewById<TextView>(R.id.tv_reset)!!
        assertEquals(false, reset.isEnabled)

        // long press the first skill and drag it past the third
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        val third = list.findViewHolderForAdapterPosition(2)!!.itemView
        touch(list, MotionEvent.ACTION_DOWN, first.left + first.width / 2f, first.top + first.height / 2f)
        first.performLongClick()
        val toX = third.left + third.width * 3 / 4f
        val toY = third.top + third.height / 2f
        touch(list, MotionEvent.ACTION_MOVE, toX, toY)
        touch(list, MotionEvent.ACTION_MOVE, toX, toY)
        touch(list, MotionEvent.ACTION_UP, toX, toY)
        shadowOf(Looper.getMainLooper()).idle()

        val moved = listOf("SEND-ADDRESS", "AC-TEMP", "LOCK-CAR")
        assertEquals(moved, editor.allSkillAdapter.skillBeans.map { it.instruction })
        fun saved() = service.callMethod("get_cache_all_sort", null, bundleOf("car_id" to "car-s1"))!!.getString("content")
        assertTrue(await { saved() == "[\"SEND-ADDRESS\",\"AC-TEMP\",\"LOCK-CAR\"]" })
        assertTrue(await { reset.isEnabled })

        reset.performClick()
        assertTrue(await { editor.allSkillAdapter.skillBeans.map { it.instruction } == original })
        assertTrue(await { saved() == "[\"LOCK-CAR\",\"SEND-ADDRESS\",\"AC-TEMP\"]" && !reset.isEnabled })
    }
}
