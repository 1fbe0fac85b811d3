package org.brivirel.features.channel

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import core.ButtonAdapter
import core.Channel
import info.ChannelInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelServiceTest {

    @Test
    fun hostOpensTalksAndClosesAChannel() {
        val events = mutableListOf<String>()
        ChannelRegistry.InstanceHolder.INSTANCE.listeners["test"] = object : ChannelRegistry.ChannelListener {
            override fun onStart(channelInfo: ChannelInfo) { events += "start ${channelInfo.packageName}" }
            override fun onOpen(channel: Channel) { events += "open" }
            override fun onError(channel: Channel, code: Int, message: String?) { events += "error $code" }
            override fun onClose(channel: Channel, code: Int, reason: String?) { events += "close $code" }
            override fun onMessage(channel: Channel, message: ButtonAdapter) {
                events += "message ${message.data.getString("text")}"
                channel.send(ButtonAdapter(Bundle().apply { putString("text", "pong") }))
            }
        }
        val replies = mutableListOf<String>()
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
            shadowOf(Looper.getMainLooper()).idle()
        }

        send(-1, Bundle().apply { putString("id", "test"); putString("pkg", "card.host") })
        send(0, Bundle().apply { putString("text", "ping") })
        send(7, Bundle())
        send(-3, Bundle().apply { putInt("code", 3) })

        assertEquals(listOf("start card.host", "open", "message ping", "error 7", "close 3"), events)
        assertEquals(listOf("-1:null", "0:pong", "-4:null"), replies)
    }
}
