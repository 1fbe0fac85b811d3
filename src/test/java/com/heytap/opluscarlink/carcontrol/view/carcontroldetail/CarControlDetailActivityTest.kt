package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import carcontrol.databinding.CarControlDetailBinding
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.heytap.opluscarlink.carcontrol.export.instructionValue
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPanelActivity
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPanelFragment
import com.heytap.opluscarlink.carcontrol.view.ControlRouterActivity
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Runs the main looper, moving its clock (the paused Choreographer's frames come with it), until [done] holds. */
private fun await(done: () -> Boolean) = ServiceCars.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

/** Binds the cloud car car-1 (LOCK-CAR open) in the app's store; frames then come only as the clock moves (the pages' endless animations don't hold the looper). */
private fun bindCar1(cloud: CloudServerRule) {
    ShadowChoreographer.setPaused(true)
    OwnServices.install(cloud.context as Application)
    bindCar(cloud.server, "car-1")
}

/** The screen the router starts for the card deeplink of [operation] on car-1. */
private fun <T : Activity> route(operation: String, type: Class<T>): T = routeController(operation, type).get()

/** The controller of the screen the router starts for the card deeplink of [operation] on car-1. */
private fun <T : Activity> routeController(operation: String, type: Class<T>): ActivityController<T> {
    val param = Uri.encode("{\"carId\":\"car-1\",\"title\":\"My car\"}")
    val deeplink = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=$operation&param=$param"))
    val router = Robolectric.buildActivity(ControlRouterActivity::class.java, deeplink).setup().get()
    var next: Intent? = null
    assertTrue(await { next = next ?: shadowOf(router).nextStartedActivity; next != null })
    assertEquals(type.name, next!!.component?.className)
    return Robolectric.buildActivity(type, next).setup()
}

/** The quick-control button [name] on screen under [root], if shown. */
private fun shown(root: View?, name: String): CarSkillButton? = when (root) {
    is CarSkillButton -> root.takeIf { it.nameTv.text.toString() == name && it.isShown }
    is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(root.getChildAt(it), name) }
    else -> null
}

/** The texts shown under [view]. */
private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
    if (view is TextView && view.isShown) out += view.text.toString()
    if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    return out
}

/** V2 (a class of its own, so the app's singletons start afresh: surefire forks a JVM per class). */
@RunWith(RobolectricTestRunner::class)
class CarControlDetailActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Before
    fun bindCar() = bindCar1(cloud)

    /** The deeplink opens the bound car's page with its status's quick controls; a tap sends the command and the button shows the result, also on the page opened again. */
    @Test
    fun newDetailShowsTheCarAndAQuickButtonSendsItsCommand() {
        val detail = route("newDetail", CarControlDetailActivity::class.java)
        assertTrue(await { shown(detail.window.decorView, "LOCK-CAR")?.checked == true })

        val t = SystemClock.uptimeMillis()
        shown(detail.window.decorView, "LOCK-CAR")!!.run {
            dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        }
        assertTrue(await { cloud.server.instructionValue("car-1", "LOCK-CAR") == "CLOSE" })
        assertTrue(await { shown(detail.window.decorView, "LOCK-CAR")?.checked == false })

        // opened again, the car's status now kept (it comes before the page's first binding pass), it shows them too
        val again = route("newDetail", CarControlDetailActivity::class.java)
        assertTrue(await { shown(again.window.decorView, "LOCK-CAR")?.checked == false })
        assertEquals(1, texts(again.window.decorView).count { it == again.getString(R.string.more_instructions) })
    }

    /** A quick button held past a second hands the page one click, from its hold; its release adds none (no second command). */
    @Test
    fun aQuickButtonHeldPastASecondClicksOnce() {
        val detail = route("newDetail", CarControlDetailActivity::class.java)
        assertTrue(await { shown(detail.window.decorView, "LOCK-CAR")?.checked == true })
        val button = shown(detail.window.decorView, "LOCK-CAR")!!
        // the clicks the button's grid hands on to the page
        val grid = button.parent as CarGridControlWidget
        val page = grid.gridAdapter!!.itemClickListener!!
        val clicks = ArrayList<Boolean>()
        grid.setOnActionListener { item, checked, loading -> clicks += checked; page(item, checked, loading) }

        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // held until the hold's click (after a second of real time) has locked the car and the button shows it
        assertTrue(await { cloud.server.instructionValue("car-1", "LOCK-CAR") == "CLOSE" })
        assertTrue(await { shown(detail.window.decorView, "LOCK-CAR")?.checked == false })
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(listOf(false), clicks)
        assertEquals("CLOSE", cloud.server.instructionValue("car-1", "LOCK-CAR"))
    }

    /** Once the page is closed, its quick buttons' loading spinners stop turning. */
    @Test
    fun aClosedPageStopsItsQuickButtonsSpinners() {
        val page = routeController("newDetail", CarControlDetailActivity::class.java)
        assertTrue(await { shown(page.get().window.decorView, "LOCK-CAR") != null })
        val spinner = shown(page.get().window.decorView, "LOCK-CAR")!!.progressBar
        page.get().finish()
        page.pause().stop().destroy()
        assertFalse(spinner.isAttachedToWindow)

        val rotations = (1..20).map { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); spinner.rotation }
        assertEquals(listOf(rotations[0]), rotations.distinct())
    }
}

/** V3. */
@RunWith(RobolectricTestRunner::class)
class CarControlDetailPanelActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Before
    fun bindCar() = bindCar1(cloud)

    /**
     * The panel deeplink opens the kit's bottom sheet as a shown dialog with the bound car's quick controls, the
     * data-bound panel layout (its bound toolbar is the kit toolbar with the panel's menu) and the settings
     * preferences; the toolbar's Cancel closes the sheet and the page.
     */
    @Test
    fun panelDetailShowsTheCarsControlsInItsBoundSheet() {
        val panel = route("panelDetail", CarControlDetailPanelActivity::class.java)
        val sheet = panel.supportFragmentManager.findFragmentByTag("bottom_sheet") as COUIBottomSheetDialogFragment
        val fragment = sheet.mainPanelFragment as CarControlDetailPanelFragment
        assertTrue(await { shown(fragment.view, "LOCK-CAR") != null })

        val dialog = sheet.dialog as COUIBottomSheetDialog
        assertTrue(dialog.isShowing)
        val decor = dialog.window!!.decorView
        // settled: the settings built for this car (no car-key flag, no OCar app), not the preference XML's own list
        assertTrue(await {
            texts(decor).let { it.containsAll(listOf("General settings", "Car steward", "Go to the car manager")) && "Digital car key" !in it }
        })
        val toolbar = decor.findViewById<COUIToolbar>(R.id.panel_toolbar)!!
        val binding = DataBindingUtil.findBinding<CarControlDetailBinding>(toolbar)!!
        assertSame(toolbar, binding.toolbar)
        assertEquals(panel.getString(R.string.cancel), toolbar.menu.findItem(R.id.cancel).title.toString())

        toolbar.menu.performIdentifierAction(R.id.cancel, 0)
        assertTrue(await { !dialog.isShowing && panel.isFinishing })
    }
}
