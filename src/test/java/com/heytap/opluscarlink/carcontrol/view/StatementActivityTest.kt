package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatementActivityTest {

    /** S3: card://.../statement shows the statement panel; agreeing records the statement as agreed. */
    @Test
    fun statementLinkShowsPanelAndAgreeRecordsIt() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/statement?operation=agree"))
        val activity = Robolectric.buildActivity(StatementActivity::class.java, intent).setup().get()
        // Checked after setup, so just opening the page must not mark the statement as accepted.
        assertFalse(MultiProcessSpManager.getInstance().isStatementAcceptedDefault())
        val panel = activity.statementPanel!!
        assertTrue(panel.isShowing)

        panel.findViewById<Button>(R.id.statement_agree)!!.performClick()
        val deadline = System.currentTimeMillis() + 5000
        // The agreement is not visible right after the click, so this polls for up to 5 s,
        // draining the main looper between 20 ms sleeps.
        while (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(MultiProcessSpManager.getInstance().isStatementAcceptedDefault())
    }
}
