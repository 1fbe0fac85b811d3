package com.heytap.opluscarlink.carcontrol.view

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import carcontrol.databinding.CarControlDetailBinding
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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
class CarControlDetailPanelViewsTest {
    @get:Rule
    val cloud = CloudServerRule()

    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view is TextView && view.isShown) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    // The clock moves, so frames (layout, and the queue behind a layout request) run; the page's animations don't hold it.
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    /**
     * Issue 4 through V3: the panel deeplink opens the kit's bottom sheet as a shown dialog holding the
     * data-bound panel layout (its bound toolbar is the kit toolbar with the panel's menu) and the settings
     * preferences; the toolbar's Cancel closes the sheet and the page.
     */
    @Test
    fun panelDeeplinkOpensTheSheetWithItsBoundToolbarAndSettings() {
        ShadowChoreographer.setPaused(true)
        OwnServices.install(cloud.context as Application)
        bindCar(cloud.server, "car-1")
        val param = Uri.encode("{\"carId\":\"car-1\",\"title\":\"My car\"}")
        val deeplink = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=panelDetail&param=$param"))
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, deeplink).setup().get()
        var next: Intent? = null
        waitFor("the router starts the panel") { next = next ?: shadowOf(router).nextStartedActivity; next != null }
        assertEquals(CarControlDetailPanelActivity::class.java.name, next!!.component?.className)
        val page = Robolectric.buildActivity(CarControlDetailPanelActivity::class.java, next).setup().get()

        val sheet = page.supportFragmentManager.findFragmentByTag("bottom_sheet") as COUIBottomSheetDialogFragment
        val dialog = sheet.dialog as COUIBottomSheetDialog
        assertTrue(dialog.isShowing)
        val decor = dialog.window!!.decorView
        waitFor("the settings are listed in the sheet") { "Digital car key" in texts(decor) }
        assertTrue("General settings" in texts(decor))

        val toolbar = decor.findViewById<COUIToolbar>(R.id.panel_toolbar)!!
        val binding = DataBindingUtil.findBinding<CarControlDetailBinding>(toolbar)!!
        assertSame(toolbar, binding.toolbar)
        assertEquals(page.getString(R.string.cancel), toolbar.menu.findItem(R.id.cancel).title.toString())

        toolbar.menu.performIdentifierAction(R.id.cancel, 0)
        waitFor("Cancel closes the sheet and the page") { !dialog.isShowing && page.isFinishing }
    }
}
