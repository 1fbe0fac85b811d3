/*
 * Drives ChannelService over the Messenger it returns from onBind. Each message's `what` code and
 * Bundle make up the host's side of the channel, and `replyTo` carries the host Messenger that
 * answers come back on. Every send runs the service's `handlerThread` looper so the message is
 * handled before the next one. Replies go to a Handler on the main looper, so they only show up
 * once that looper runs too. The first test registers its own listener under an id; the others use
 * the app's default listener with the cloud rule and OwnServices installed.
 */
package org.brivirel.features.channel

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import app.carinfo.CarCallback
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.export.ExportInstruction
import core.ButtonAdapter
import core.Channel
import info.ChannelInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ChannelServiceTest {
    /**
     * Supplies the context and server that the card tests hand to OwnServices.install and bindCar.
     */
    @get:Rule
    val cloud = CloudServerRule()

    /** Binds a ChannelService; the function sends it a message from [host] and runs its thread. */
    private fun channelFor(host: Messenger): (Int, Bundle) -> Unit {
        // The service is only created, not bound, so onBind is called by hand to get the binder
        // the Messenger wraps.
        val controller = Robolectric.buildService(ChannelService::class.java).create()
        val service = Messenger(controller.get().onBind(Intent()))
        return { what, data ->
            service.send(Message.obtain(null, what).apply { replyTo = host; setData(data) })
            // Only the service's looper runs here. The host Handler sits on the main looper, so
            // its replies arrive only when that looper runs.
            shadowOf(controller.get().handlerThread.looper).idle()
        }
    }

    @Test
    fun hostOpensTalksAndClosesAChannel() {
        val events = mutableListOf<String>()
        // The open message below carries the id "test", so it reaches this listener and not the
        // default one.
        ChannelRegistry.InstanceHolder.INSTANCE.listeners["test"] = object : ChannelRegistry.ChannelListener {
            override fun onStart(channelInfo: ChannelInfo) { events += "start ${channelInfo.packageName}" }
            override fun onOpen(channel: Channel) { events += "open" }
            override fun onError(channel: Channel, code: Int, message: String?) { events += "error $code" }
            override fun onClose(channel: Channel, code: Int, reason: String?) { events += "close $code" }
            override fun onMessage(channel: Channel, message: ButtonAdapter) {
                events += "message ${message.data.getString("text")}"
                // This answer goes back to the host with `what` 0, which is what gives the
                // "0:pong" reply.
                channel.send(ButtonAdapter(Bundle().apply { putString("text", "pong") }))
            }
        }
        val replies = mutableListOf<String>()
        // Each reply is recorded as "what:text". A reply Bundle without "text" gives "null", as in
        // "-1:null".
        val host = Messenger(Handler(Looper.getMainLooper()) { msg ->
            replies += "${msg.what}:${msg.data.getString("text")}"
            true
        })
        val controller = Robolectric.buildService(ChannelService::class.java).create()
        val service = Messenger(controller.get().onBind(Intent()))
        val serviceLooper = shadowOf(controller.get().handlerThread.looper)
        fun send(what: Int, data: Bundle) {
            service.send(Message.obtain(null, what).apply { replyTo = host; setData(data) })
            serviceLooper.idle()
            // Running the main looper here delivers each reply to the host before the next message
            // goes out, which keeps `replies` in send order.
            shadowOf(Looper.getMainLooper()).idle()
        }

        // -1 opens the channel for package card.host (onStart, then onOpen, reply -1). 0 carries a
        // message (onMessage "ping", answered "pong"). 7 is no known code and ends in onError with
        // 7. -3 closes with code 3 and is answered with -4.
        send(-1, Bundle().apply { putString("id", "test"); putString("pkg", "card.host") })
        send(0, Bundle().apply { putString("text", "ping") })
        send(7, Bundle())
        send(-3, Bundle().apply { putInt("code", 3) })

        assertEquals(listOf("start card.host", "open", "message ping", "error 7", "close 3"), events)
        assertEquals(listOf("-1:null", "0:pong", "-4:null"), replies)
    }

    @Test
    fun aShownCardAsksForTheCarListAndGetsTheCar() {
        OwnServices.install(cloud.context as android.app.Application)
        bindCar(cloud.server, "car-a1")
        // Each reply is recorded as what:code:data, so the answer to request code 1 starts with
        // "0:1:".
        val replies = CopyOnWriteArrayList<String>()
        val host = Messenger(Handler(Looper.getMainLooper()) { msg ->
            replies += "${msg.what}:${msg.data.getInt("code")}:${msg.data.getString("data")}"
            true
        })
        val send = channelFor(host)

        // The default listener (the app's ChannelManager): the card opens, is shown (8), then asks for the car list (1).
        send(-1, Bundle().apply { putString("pkg", "card.host") })
        send(0, Bundle().apply { putInt("code", 8) })
        send(0, Bundle().apply { putInt("code", 1) })

        // Blocks until the answer to the car-list request (what 0, code 1) has come in.
        ServiceCars.await { replies.any { it.startsWith("0:1:") } }
        assertTrue(replies.toString(), replies.any { it.startsWith("0:1:") && it.contains("car-a1") })
    }

    @Test
    fun aCardHiddenTwiceThenShownAgainStaysOpen() {
        OwnServices.install(cloud.context as android.app.Application)
        val replies = CopyOnWriteArrayList<Int>()
        val host = Messenger(Handler(Looper.getMainLooper()) { msg -> replies += msg.what; true })
        val send = channelFor(host)

        // The card opens, is hidden (9) twice, then shown (8) again well within the 10 s close delay.
        send(-1, Bundle().apply { putString("pkg", "card.host") })
        send(0, Bundle().apply { putInt("code", 9) })
        send(0, Bundle().apply { putInt("code", 9) })
        send(0, Bundle().apply { putInt("code", 8) })
        // Sleeping 11 s, past the 10 s delay, and then running the main looper lets any close
        // still scheduled reach the host as -3. Its absence shows that showing the card again left
        // no close pending from either hide.
        Thread.sleep(11_000)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(replies.toString(), -3 !in replies)
    }

    @Test
    fun aShownCardLeavesTheOtherListenersTheWholeInstructionList() {
        OwnServices.install(cloud.context as android.app.Application)
        // This host drops every reply; the test only watches the observer.
        val send = channelFor(Messenger(Handler(Looper.getMainLooper()) { true }))
        send(-1, Bundle().apply { putString("pkg", "card.host") })
        send(0, Bundle().apply { putInt("code", 8) })
        val heard = CopyOnWriteArrayList<Int>()
        val manager = CarStateManager.getInstance()
        val listener = object : CarCallback {
            override fun onCarStatusChange(carId: String, result: Int, exportCarStatus: ExportCarStatus?, status: Any?, errMsg: String) {
                // Records how many instructions each notification carries, or -1 when the status
                // or its list is null.
                heard += exportCarStatus?.availableInstructions?.size ?: -1
            }
        }
        manager.addObserver(listener)

        // Six instructions without the quick flag: the card keeps four, the other listener must get six.
        val instructions = (1..6).map { ExportInstruction("i$it", 0, 0, "n$it", "", null, null) }.toMutableList()
        // The assertion right after removeObserver relies on the observer having been called by
        // the time this returns.
        manager.carStatusProcessor.notifyStatusChanged(
            "car-a1", 0,
            ExportCarStatus("car-a1", instructions, 0f, 0f, false, 0f, isActive = true, carStatusUpdateTime = 0L,
                totalEnduranceMileage = 0f, outsideTemperature = null, insideTemperature = null, airTemperature = null),
            null, "",
        )
        // Removing the observer keeps it out of later notifications from the singleton manager.
        manager.removeObserver(listener)

        // Exactly one notification, holding all six instructions: the card's trimmed list must not
        // be what the other observers see.
        assertEquals(listOf(6), heard)
    }
}
