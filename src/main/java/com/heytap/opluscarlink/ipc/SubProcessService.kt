/*
 * A bound Android service answers string-keyed requests from another process over Binder. Each
 * known method name is mapped to a newly created processor, and that processor's process() result
 * is returned as a Bundle. onBind hands out a new stub on each call. onCreate and onDestroy report
 * the service's start and stop to UncommonProcessManager under a fixed process name.
 */
package com.heytap.opluscarlink.ipc

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.ISubProcessInterface
import com.oplus.carlink.data.interprocess.UncommonProcessManager
import com.oplus.carlink.data.subprocess.SubGetDeviceIdProcessor
import com.oplus.carlink.data.subprocess.SubGetLoginStatusProcessor
import com.oplus.carlink.data.subprocess.SubGetPreSsoidProcessor
import com.oplus.carlink.data.subprocess.SubGetSsoidProcessor
import com.oplus.carlink.data.subprocess.SubGetTokenProcessor
import com.oplus.carlink.data.subprocess.SubIsLoginProcessor
import com.oplus.carlink.data.subprocess.SubIsTeenAccountProcessor
import com.oplus.carlink.data.subprocess.SubRefreshTokenProcessor
import kotlinx.coroutines.runBlocking

class SubProcessService : Service() {

    class SubProcessInterface : ISubProcessInterface.Stub() {
        /**
         * The arg parameter is ignored, and method must match one of the literal keys exactly. A
         * null or unrecognised method falls through the when to the warning below.
         */
        override fun request(method: String?, arg: String?): Bundle {
            LogUtils2.info("SubProcessService", "method = $method")
            when (method) {
                "get_pre_ssoid" -> {
                    // runBlocking keeps the calling Binder thread busy until the processor
                    // finishes, so a slow processor delays the remote caller for that whole time.
                    return runBlocking {
                        SubGetPreSsoidProcessor().process()
                    }
                }
                "get_ssoid" -> {
                    return runBlocking {
                        SubGetSsoidProcessor().process()
                    }
                }
                "get_deviceid" -> {
                    return runBlocking {
                        SubGetDeviceIdProcessor().process()
                    }
                }
                "is_login_account" -> {
                    return runBlocking {
                        SubIsLoginProcessor().process()
                    }
                }
                "get_token" -> {
                    return runBlocking {
                        SubGetTokenProcessor().process()
                    }
                }
                "get_login_status" -> {
                    return runBlocking {
                        SubGetLoginStatusProcessor().process()
                    }
                }
                "is_teen_account" -> {
                    return runBlocking {
                        SubIsTeenAccountProcessor().process()
                    }
                }
                "refresh_token" -> {
                    return runBlocking {
                        SubRefreshTokenProcessor().process()
                    }
                }
            }
            LogUtils2.warn("SubProcessService", "Doesn't define this method")
            // An unknown method returns an empty Bundle rather than throwing, so callers must
            // treat absent keys as an unhandled request.
            return Bundle()
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return SubProcessInterface().asBinder()

    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.info("SubProcessService", "onCreate()")
        // The process name string here must match the one passed in onDestroy so that start and
        // stop reports pair up.
        UncommonProcessManager.getInstance().onInstanceStart("com.heytap.opluscarlink:uncommon")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.info("SubProcessService", "onDestroy()")
        UncommonProcessManager.getInstance().onInstanceStop("com.heytap.opluscarlink:uncommon")
    }

}
