/*
 * Installs an assistant-screen package carrying a subscription metadata flag, and has Robolectric
 * answer bindService for its subscribe intent with a main-looper Messenger.
 * SubscribeCardBridgeImpl sends the request Bundle there, and the reply's `arg1` becomes the
 * callback's result. An identical second request right after is answered 10007 without reaching
 * the service. The assertions check both results and the single request Bundle the service saw.
 */
package subscribe

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.oplus.assistantscreen.subscribe.ISubscribeCallBack
import com.oplus.assistantscreen.subscribe.bean.SubscribeCardData
import com.oplus.assistantscreen.subscribe.bean.SubscribeScene
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A card subscription goes to the assistant screen's subscribe service and its answer comes back. */
@RunWith(RobolectricTestRunner::class)
class SubscribeCardBridgeImplTest {

    @Test
    fun subscribesThroughTheAssistantScreenService() {
        val app = RuntimeEnvironment.getApplication()
        val info = ApplicationInfo().apply {
            packageName = "com.coloros.assistantscreen"
            // The package is given this metadata key with value 1 as well as the service binding
            // below.
            metaData = Bundle().apply { putInt("com.coloros.assistantscreen.support.EXTERNAL_SUBSCRIBE_CARD", 1) }
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = info.packageName
            applicationInfo = info
        })
        // The service answers every request with result code 1.
        val requests = mutableListOf<Bundle>()
        val service = Messenger(Handler(Looper.getMainLooper()) { msg ->
            requests.add(Bundle(msg.data))
            // Echoes `what` and sets `arg1` to 1 in the reply to `replyTo`.
            msg.replyTo.send(Message.obtain().apply { what = msg.what; arg1 = 1 })
            true
        })
        // Robolectric routes a bindService for exactly this action and package to the Messenger's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("oplus.intent.action.assistantscreen.card.EXTERNAL_SUBSCRIBE_CARD")
                .setPackage("com.coloros.assistantscreen"),
            ComponentName("com.coloros.assistantscreen", "SubscribeService"),
            service.binder
        )

        val results = mutableListOf<Int>()
        val data = SubscribeCardData("service", app.packageName, "card")
        val bridge = SubscribeCardBridgeImpl()
        bridge.directSubscribeToLauncher(app, data, ISubscribeCallBack { results.add(it) })
        // Running the main looper delivers the connection, the request and the reply before the
        // repeat is sent.
        shadowOf(Looper.getMainLooper()).idle()
        // The same request again at once is turned down as a repeat.
        bridge.directSubscribeToLauncher(app, data, ISubscribeCallBack { results.add(it) })
        shadowOf(Looper.getMainLooper()).idle()

        // 1 is the service's answer; 10007 is the repeat being refused.
        assertEquals(listOf(1, 10007), results)
        // single() also proves the refused repeat never reached the service.
        val request = requests.single()
        assertEquals(4, request.getInt("interfaceType"))
        assertEquals(SubscribeScene.LAUNCHER.value, request.getInt("subscribeScene"))
        assertEquals("service", request.getString("serviceId"))
    }
}
