/*
 * Checks that data binding maps the detail layouts to their generated binding classes, and that
 * setting a PowerViewModel pushes its observable fields into the views. In the default
 * configuration, car_control_detail_new inflates as CarDetailBinding. Under the sw480dp qualifier,
 * panel_car_control_detail_new resolves to OneSpaceCarDetailAbnormalBinding. Each inflation uses a
 * context themed with Theme_COUI. Each test calls executePendingBindings, because bound values
 * otherwise land only on the next frame.
 */
package com.heytap.opluscarlink.carcontrol

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.test.core.app.ApplicationProvider
import app.power.PowerViewModel
import carcontrol.databinding.CarControlDetailBinding
import carcontrol.databinding.CarDetailBinding
import carcontrol.databinding.OneSpaceCarDetailAbnormalBinding
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DataBinderMapperImplTest {

    @Test
    fun detailLayoutInflatesToItsBindingAndShowsTheViewModel() {
        // The view is inflated into a FrameLayout parent with attachToRoot false, so layout params
        // are created but the view stays detached.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_COUI)
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.car_control_detail_new, FrameLayout(context), false
        )
        assertTrue(binding is CarDetailBinding)
        binding as CarDetailBinding
        // Data binding tags the root view with its binding under R.id.dataBinding;
        // DataBindingUtil.getBinding finds the binding through that tag.
        assertSame(binding, binding.root.getTag(R.id.dataBinding))
        assertNotNull(binding.toolbar)
        assertNotNull(binding.vvisibleView)

        val model = PowerViewModel()
        model.statusText.set("Doors locked")
        // isImageVisible set to false is expected to hide the top banner, which is checked below
        // as GONE.
        model.isImageVisible.set(false)
        binding.setViewModel(model)
        // Without this flush the views would still show their old values when the assertions read
        // them.
        binding.executePendingBindings()
        assertEquals("Doors locked", binding.powerBottomTips.text.toString())
        assertEquals(View.GONE, binding.topBannerInclude.visibility)
    }

    /**
     * Inflates the panel layout, checks which binding subclass the active qualifiers chose, then
     * binds the model and flushes it.
     */
    private fun inflateWidePanel(model: PowerViewModel): CarControlDetailBinding {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_COUI)
        val binding: CarControlDetailBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.panel_car_control_detail_new, FrameLayout(context), false
        )
        assertTrue(binding is OneSpaceCarDetailAbnormalBinding)
        binding.setViewModel(model)
        binding.executePendingBindings()
        return binding
    }

    /**
     * The sw480dp qualifier selects the wide variant of the layout, which yields
     * OneSpaceCarDetailAbnormalBinding.
     */
    @Test
    @Config(qualifiers = "sw480dp")
    fun widePanelShowsTheTitleTheControlsAndTheLockedBackImage() {
        val model = PowerViewModel()
        model.titleText.set("Van")
        model.isVisible.set(true)
        model.isLocked.set(true)
        val binding = inflateWidePanel(model)
        // In this variant spacerView is a TextView that shows titleText.
        assertEquals("Van", (binding.spacerView as TextView).text.toString())
        assertEquals(View.VISIBLE, binding.controlLayout.visibility)
        assertEquals(View.VISIBLE, binding.backImage.visibility)
    }
}
