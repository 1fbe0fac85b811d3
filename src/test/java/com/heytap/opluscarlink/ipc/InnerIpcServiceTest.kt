package com.heytap.opluscarlink.ipc

import android.content.Intent
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.IInnerIpcInterface
import com.oplus.carlink.data.interprocess.ProcessorRegistry
import ipc.IpcProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InnerIpcServiceTest {
    private class EchoProcessor : IpcProcessor {
        var attached: IInnerIpcCallback? = null
        override fun getCommand() = "echo"
        override fun setCallback(callback: IInnerIpcCallback?) {
            attached = callback
        }
        override fun process(params: String, args: String) = "$params/$args"
    }

    @Test
    fun requestGoesToTheProcessorOfItsCommandWithTheCallback() {
        val processor = EchoProcessor()
        ProcessorRegistry.register(processor)
        val service = Robolectric.buildService(InnerIpcService::class.java).create().get()
        val binder = IInnerIpcInterface.Stub.asInterface(service.onBind(Intent("oplus.intent.action.carlink.INNER_IPC")))
        val callback = object : IInnerIpcCallback.Stub() {
            override fun result(key: String?, value: String?) = Unit
        }
        binder.register(callback)

        assertEquals("a/b", binder.request("echo", "a", "b")!!.getString("CALL_PROCESS_RESPONSE"))
        assertSame(callback, processor.attached)
        binder.unregister(callback)
        assertNull(processor.attached)
        assertNull(binder.request("missing", "a", "b")!!.getString("CALL_PROCESS_RESPONSE"))
    }
}
