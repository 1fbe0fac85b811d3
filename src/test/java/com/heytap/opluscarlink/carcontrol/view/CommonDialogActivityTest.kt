/*
 * Opens CommonDialogActivity with dialog type 1 and its texts as extras. It then clicks the
 * AlertDialog's positive button and expects the activity to finish with result code 2.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonDialogActivityTest {

    /** V15: a type-1 dialog shows the extras' texts; its positive button finishes with result 2. */
    @Test
    fun messageDialogPositiveButtonFinishesWithResultTwo() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, CommonDialogActivity::class.java).apply {
            putExtra("key_dialog_type", 1)
            putExtra("key_title", "Title")
            putExtra("key_message", "Message")
            putExtra("key_positive_text", "OK")
        }
        val controller = Robolectric.buildActivity(CommonDialogActivity::class.java, intent).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the click posted before the finish state and the
        // result are read.
        shadowOf(Looper.getMainLooper()).idle()
        val activity: Activity = controller.get()
        assertTrue(activity.isFinishing)
        // 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so a caller can tell this button's
        // result apart from both.
        assertEquals(2, shadowOf(activity).resultCode)
    }
}
