/*
 * Bound service that routes string method names from other processes to IpcProcessor instances
 * looked up in ProcessorRegistry. Each request hands the registered client callback to the matched
 * processor before running it, and the processor's string result is returned in a Bundle. Creating
 * the service sets running flag 2 on CarLinkProcessManager, and destroying it clears that flag.
 * Unregistering detaches the callback from every processor the binder has used.
 */
package com.heytap.opluscarlink.ipc

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.IInnerIpcInterface
import com.oplus.carlink.data.interprocess.ProcessorRegistry
import com.oplus.carlink.data.notice.CarLinkProcessManager
import ipc.IpcProcessor

class InnerIpcService : Service() {
    companion object {
        const val TAG = "InnerIpcService"
    }
    override fun onBind(intent: Intent?): IBinder? {
        // Each call creates a new IpcBinder, so the callback and the set of used processors belong
        // to that binder only.
        return IpcBinder().asBinder()
    }
    override fun onCreate() {
        super.onCreate()
        CarLinkProcessManager.setRunningFlag(2)
        LogUtils2.info(TAG, "on create.")
    }
    override fun onDestroy() {
        super.onDestroy()
        CarLinkProcessManager.CarLinkProcessAccessor.getInstance().clearRunningFlag(2)
    }
    class IpcBinder : IInnerIpcInterface.Stub() {
        private var callback: IInnerIpcCallback? = null
        private var processor: IpcProcessor? = null
        /**
         * Holds every processor that has been given the callback, so unregister can clear all of
         * them and not only the most recent one.
         */
        private val usedProcessors = HashSet<IpcProcessor>()
        override fun request(method: String?, params: String?, extra: String?): Bundle? {
            LogUtils2.info(TAG, "request, method: ${method}, params: ${params}")
            try {
                // A null method looks up the empty key, and an unknown method leaves processor
                // null, which produces a bundle whose response is null.
                val processor = ProcessorRegistry.processors[method ?: ""]
                this.processor = processor
                if (processor != null) synchronized(usedProcessors) { usedProcessors.add(processor) }
                LogUtils2.debug(TAG, "processor : ${processor?.javaClass?.simpleName}")
                // The callback is set before process runs, so the processor can already use it
                // while handling this request.
                processor?.setCallback(callback)
                val res: String? = processor?.process(params ?: "", extra ?: "")
                val bundle = Bundle()
                bundle.putString("CALL_PROCESS_RESPONSE", res)
                return bundle
            } catch (e: Exception) {
                LogUtils2.error(TAG, "process call error! ${e.message}")
                // On failure, the returned bundle has no CALL_PROCESS_RESPONSE key at all.
                return Bundle()
            }
        }
        override fun register(callback: IInnerIpcCallback?) {
            LogUtils2.info(TAG, "register callback")
            // This replaces any earlier callback, and processors receive the new one only on their
            // next request.
            this.callback = callback
        }
        /**
         * Clears the callback whatever is passed, and detaches it from every processor this binder
         * has used.
         */
        override fun unregister(callback: IInnerIpcCallback?) {
            LogUtils2.info(TAG, "unregister callback")
            this.callback = null
            processor?.setCallback(null)
            synchronized(usedProcessors) {
                usedProcessors.forEach { it.setCallback(null) }
                usedProcessors.clear()
            }
        }
    }
}
