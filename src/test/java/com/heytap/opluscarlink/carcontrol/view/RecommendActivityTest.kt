/*
 * Starts RecommendActivity with the same NEW_TASK | CLEAR_TASK flags its launcher uses. It checks
 * that the bottom sheet dialog is showing with the subscribe-cards title, and that the confirm
 * button finishes the activity.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecommendActivityTest {

    /** SdkInitProcessor starts the panel with NEW_TASK | CLEAR_TASK; its button closes the page. */
    @Test
    fun panelShowsTheCardTitleAndItsButtonFinishes() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, RecommendActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val activity = Robolectric.buildActivity(RecommendActivity::class.java, intent).setup().get()
        val panel = activity.bottomSheetDialog!!
        assertTrue(panel.isShowing)
        val title = panel.findViewById<TextView>(R.id.title_tv)!!
        // The expected title is the recommend_subscribe_cards format string with the my_car_card
        // string as its argument, so editing either resource keeps the test in step.
        assertEquals(
            context.getString(R.string.recommend_subscribe_cards, context.getString(R.string.my_car_card)),
            title.text.toString()
        )

        panel.findViewById<TextView>(R.id.confirm_button)!!.performClick()
        // Drains the looper so that anything the click posts runs before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
