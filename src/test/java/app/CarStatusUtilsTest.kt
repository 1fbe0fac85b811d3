/*
 * Checks under Robolectric that CarStatusUtils.showToastResIdWithContext, called off the main
 * thread, returns within three seconds and that its toast appears once the main looper runs.
 */
package app

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CarStatusUtilsTest {

    /** A toast asked for from a worker thread (e.g. discovery registration) returns and is shown. */
    @Test
    fun toastFromAWorkerThreadReturnsAndIsShown() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val worker = Thread { CarStatusUtils.showToastResIdWithContext(R.string.bluetooth_not_opened, context) }
        worker.start()
        // Waiting at most 3000 ms lets a worker blocked on the main thread fail the test instead
        // of hanging it.
        worker.join(3000)
        val stuck = worker.isAlive
        // Interrupting a stuck worker lets the run end before the assertion reports it.
        if (stuck) worker.interrupt()
        assertFalse(stuck)
        // Queued main-thread work is what shows the toast, so the text is checked only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(context.getString(R.string.bluetooth_not_opened), ShadowToast.getTextOfLatestToast())
    }
}
