/*
 * Tests that TopAbnormalTipBinding, built on the inflated abnormal-tip layout, stores itself on
 * its root and makes that root visible for state true and gone for false or null once pending
 * bindings run.
 */
package carcontrol.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TopAbnormalTipBindingTest {

    private fun bind(): TopAbnormalTipBinding {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Inflating with a parent but attachToRoot false gives the root its layout params while
        // leaving it detached.
        val root = LayoutInflater.from(context)
            .inflate(R.layout.one_space_car_detail_abnormal_layout, FrameLayout(context), false)
        // No DataBindingComponent is passed; the binding maps the real layout's root.
        return TopAbnormalTipBinding(null, root)
    }

    @Test
    fun stateDrivesTheTipVisibilityOnTheNextPass() {
        val binding = bind()
        // mapBindings found the tagged root, and the binding is stored on it
        assertSame(binding, binding.root.getTag(R.id.dataBinding))

        binding.setState(true)
        // executePendingBindings applies the change at once, without running the looper.
        binding.executePendingBindings()
        assertEquals(View.VISIBLE, binding.root.visibility)

        binding.setState(false)
        // the change is applied by the rebind posted to the main thread
        ShadowLooper.idleMainLooper()
        binding.executePendingBindings()
        assertEquals(View.GONE, binding.root.visibility)

        // Null is expected to hide the tip just as false does, so a missing state never shows it.
        binding.setState(null)
        binding.executePendingBindings()
        assertEquals(View.GONE, binding.root.visibility)
    }
}
