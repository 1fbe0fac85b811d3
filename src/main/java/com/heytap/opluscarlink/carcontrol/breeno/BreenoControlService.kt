/*
 * A bound service that exposes an ICallable binder through which callers send "breeno_control"
 * calls, each naming an action and carrying a Bundle; actions are routed to the
 * BreenoControlManager singleton. onCreate sets running flag 8 with CarLinkProcessManager, reports
 * a background launch and starts the manager's network listening. onDestroy clears the same flag
 * and removes the manager's listener from NetworkMonitor, stopping monitoring when none remain.
 * Control and user-authentication calls reply with a Bundle holding the manager's result under
 * "result_control"; other actions and every failed path return null. handleMessage stops the
 * service when it gets MSG_QUIT_SERVICE.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import androidx.core.util.CommonUtils
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import app.CarStatusUtils
import com.google.gson.Gson
import com.oplus.carlink.ICallable
import com.oplus.carlink.data.notice.CarLinkProcessManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.WeakHandler
import com.oplus.networklib.NetworkMonitor

class BreenoControlService : Service(), Handler.Callback {

    private val binder = ControlBinder()

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Flag 8 must match the value cleared in onDestroy, or the process manager keeps this
        // service marked as running.
        CarLinkProcessManager.setRunningFlag(8)
        CommonUtils.reportBackgroundLaunch()
        BreenoControlManager.getInstance().startNetStateListen()
        WeakHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        CarLinkProcessManager.CarLinkProcessAccessor.getInstance().clearRunningFlag(8)
        val manager = BreenoControlManager.getInstance()
        val context = CarStatusUtils.applicationContext
        LogUtils2.logDebugLong("BreenoControlManager", "cancelNetStateListen()")
        val listener = manager.networkListener
        // Locking the shared listener collection keeps the remove and the emptiness check
        // together, so another thread holding the same lock cannot add or remove a listener
        // between them.
        synchronized(NetworkMonitor.netStateListeners) {
            val removed = NetworkMonitor.netStateListeners.remove(listener)
            // Stop monitoring once no listener is left
            if (NetworkMonitor.netStateListeners.isEmpty()) {
                NetworkMonitor.stopMonitor(context)
            }
            Log.d("NetWorkMonitor", "removeNetStateListener :$removed")
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // Returning false for other messages follows the Handler.Callback contract, letting the
        // Handler's own handleMessage process them.
        if (msg.what == MSG_QUIT_SERVICE) {
            LogUtils2.logInfo(TAG, "Quit the service.")
            stopSelf()
            return true
        }
        return false
    }

    class ControlBinder : com.oplus.carlink.ICallable.Stub() {
        /**
         * m must be exactly "breeno_control" and a selects the action; p carries the action's
         * parameters, and every unsupported, incomplete or failed call ends with a null reply.
         */
        override fun callMethod(m: String?, a: String?, p: Bundle?): Bundle? {
            if (m != null) {
                if (m == "breeno_control") {
                    if (a != null) {
                        when (a) {
                            "quit" -> {
                                val manager = BreenoControlManager.getInstance()
                                LogUtils2.logDebugLong("BreenoControlManager", "onQuit()")
                                // "quit" only sets the manager's isQuit flag; the service itself
                                // keeps running.
                                manager.isQuit = true
                                return null
                            }
                            "user_authentication" -> {
                                LogUtils2.logDebugLong(TAG, "handleUserAuthentication")
                                // The bundle's contents are not read here, but a null bundle skips
                                // the call and falls through to the null return after the when.
                                if (p != null) {
                                    try {
                                        val result = BreenoControlManager.getInstance()
                                            .onUserAuthentication()
                                        val reply = Bundle()
                                        // A null or empty result still returns an empty Bundle,
                                        // which differs from the null returned when the call
                                        // throws.
                                        if (!result.isNullOrEmpty()) {
                                            reply.putString("result_control", result)
                                        }
                                        return reply
                                    } catch (e: Exception) {
                                        LogUtils2.logErrorWithTag(TAG, "handleUserAuthentication error " + e.message)
                                        return null
                                    }
                                }
                            }
                            "show_notification" -> {
                                LogUtils2.logDebugLong(TAG, "showNotification")
                                if (p != null) {
                                    // A null or malformed JSON string makes parsing or the
                                    // response.data access throw; the catch logs it, and this
                                    // action always ends with a null reply.
                                    val json = p.getString("extra_result_json")
                                    try {
                                        val response = Gson().fromJson(json, Response::class.java)
                                        BreenoControlManager.getInstance()
                                            .showControlResultNotification(response.data.content, null)
                                    } catch (e: Exception) {
                                        LogUtils2.logErrorWithTag(TAG, "fromJson error " + e.message)
                                    }
                                }
                            }
                            "version" -> {
                                if (p != null) {
                                    val mCode = p.getInt("code")
                                    // Bundle.getString with a default returns "0" when the key is
                                    // missing or maps to null, so the !! does not throw.
                                    val mName = p.getString("name", "0")!!
                                    BreenoControlManager.getInstance()
                                    LogUtils2.logDebugLong(
                                        "BreenoControlManager",
                                        "code = $mCode, name = $mName"
                                    )
                                }
                            }
                            "control" -> {
                                if (p != null) {
                                    val command = p.getString("extra_control")
                                    if (!command.isNullOrEmpty()) {
                                        // A command without a binder under "extra_binder" is
                                        // rejected with a null reply before the manager sees it.
                                        val binder = p.getBinder("extra_binder")
                                        if (binder == null) {
                                            LogUtils2.logErrorWithTag(
                                                TAG,
                                                "Remote binder is null when control"
                                            )
                                            return null
                                        }
                                        val result = BreenoControlManager.getInstance()
                                            .onControl("PHONE", command, p, binder, null)
                                        val reply = Bundle()
                                        if (!result.isNullOrEmpty()) {
                                            reply.putString("result_control", result)
                                        }
                                        return reply
                                    } else {
                                        LogUtils2.logErrorWithTag(
                                            TAG,
                                            "Commands is null or empty."
                                        )
                                    }
                                } else {
                                    LogUtils2.logErrorWithTag(
                                        TAG,
                                        "Parameter is null when receive control command."
                                    )
                                }
                            }
                            else -> {
                                LogUtils2.logInfo(TAG, "Args not supported $a")
                            }
                        }
                    } else {
                        LogUtils2.logInfo(TAG, "Args is null.")
                    }
                    // Every breeno_control path that did not return earlier ends here, including
                    // show_notification, version, bad arguments and unknown actions.
                    return null
                } else {
                    LogUtils2.logInfo(TAG, "Method is not support $m")
                }
            } else {
                LogUtils2.logErrorWithTag(TAG, "Method is null.")
            }
            return null
        }
    }

    companion object {
        private const val TAG = "BreenoControlService"
        /**
         * The message code handleMessage compares against to stop the service.
         */
        private const val MSG_QUIT_SERVICE = 0
    }
}
