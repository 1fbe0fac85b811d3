/*
 * Calls CardWidgetProvider through the ContentResolver with the create, event and destroy methods,
 * each with a Bundle of instanceId, package and path. TestProvider maps a single hap widget
 * address to EchoWidget, which the provider instantiates by class name on create. The widget's
 * instances are read back through CardWidgetManager. The answers' "code" field separates success
 * (0), an unknown card (-2) and a caller under another uid (-1).
 */
package org.brivirel.litecard

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class CardWidgetProviderTest {

    class EchoWidget(context: Context) : CardWidget(context) {
        override fun onCardEvent(bundle: Bundle): Bundle {
            // Puts the event into the card data through updateCard, then returns `currentData` as
            // a string so the test can read the event back.
            updateCard(JSONObject().put("event", bundle.getString("event")), true)
            return Bundle().apply { putString("data", currentData.toString()) }
        }
    }

    class TestProvider : CardWidgetProvider() {
        override val cardWidgetConfig: Map<String, String>
            get() = mapOf("hap://widget/test.pkg/pages/a" to EchoWidget::class.java.name)

        override fun configAuthority() = AUTHORITY
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val uri = Uri.parse("content://$AUTHORITY")

    private fun card() = Bundle().apply {
        putString("instanceId", "card-1")
        putString("package", "test.pkg")
        putString("path", "/pages/a/")
    }

    @Test
    fun createEventAndDestroyGoThroughTheWidget() {
        Robolectric.setupContentProvider(TestProvider::class.java, AUTHORITY)
        val created = context.contentResolver.call(uri, CardWidgetProvider.ON_CARD_CREATE, null, card())!!
        assertEquals(0, created.getInt("code"))

        val event = card().apply { putString("event", "tap") }
        val handled = context.contentResolver.call(uri, CardWidgetProvider.ON_CARD_EVENT, null, event)!!
        assertEquals("tap", JSONObject(handled.getString("data")!!).getString("event"))
        // Still one instance: the event reuses the widget that create made.
        assertEquals(1, CardWidgetManager.getCardWidgets(context, "hap://widget/test.pkg/pages/a").size)

        context.contentResolver.call(uri, CardWidgetProvider.ON_CARD_DESTROY, null, card())
        assertEquals(0, CardWidgetManager.getCardWidgets(context, "hap://widget/test.pkg/pages/a").size)
    }

    @Test
    fun unknownCardAndForeignCallerAreRefused() {
        Robolectric.setupContentProvider(TestProvider::class.java, AUTHORITY)
        // "pages/none" has no entry in the config map, so create answers -2.
        val unknown = card().apply { putString("path", "pages/none") }
        assertEquals(-2, context.contentResolver.call(uri, CardWidgetProvider.ON_CARD_CREATE, null, unknown)!!.getInt("code"))

        // A calling uid one above the app's own stands for another app's process. This check comes
        // after the unknown-path one, which still ran under the app's uid.
        ShadowBinder.setCallingUid(android.os.Process.myUid() + 1)
        assertEquals(-1, context.contentResolver.call(uri, CardWidgetProvider.ON_CARD_CREATE, null, card())!!.getInt("code"))
    }


    companion object {
        const val AUTHORITY = "test.cards"
    }
}
