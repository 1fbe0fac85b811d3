/*
 * Checks that the web page activity takes its title and URL from the launch intent's extras. The
 * title must show on the support action bar, and the URL must be the last one loaded into the
 * layout's WebView, as read through Robolectric's shadow.
 */
package com.heytap.opluscarlink.carcontrol.view.web

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun showsTheGivenTitleAndLoadsTheGivenUrl() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebViewActivity::class.java)
            .putExtra("oplus.carlink.web.extra.title", "User agreement")
            .putExtra("oplus.carlink.web.extra.url", "https://example.org/agreement")
        // setup() takes the activity through create, start and resume, so any title set or page
        // loaded in those callbacks is done before the asserts run.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        assertEquals("User agreement", activity.supportActionBar?.title)
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        assertEquals("https://example.org/agreement", shadowOf(webView).lastLoadedUrl)
    }
}
