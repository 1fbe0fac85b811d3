/*
 * Fans out screen on and screen off broadcasts to the listeners in [listeners] through a single
 * receiver, reads the status bar height from the platform dimension resource, and classifies the
 * current screen from a global folding setting plus the names of the attached displays.
 * registerScreenReceiver creates the receiver and stores the context it used.
 * unregisterScreenReceiver later unregisters it from that same context. [lock] guards the receiver
 * fields and the listener list, which the receiver copies on each broadcast.
 */
package com.heytap.opluscarlink.commonlayer.utils

import com.oplus.carlink.domain.utils.LogUtils2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.provider.Settings
import android.view.Display

object ScreenUtils {
    const val TAG = "ScreenUtils"
    /**
     * getCurrentScreenType returns FOLDER when folding mode is 1 and no other display shares the
     * default display's name, OUTER when folding mode is not 1 and some other display does, and
     * DEFAULT otherwise.
     */
    enum class ScreenType {
        SCREEN_TYPE_DEFAULT, SCREEN_TYPE_OUTER, SCREEN_TYPE_FOLDER
    }

    interface ScreenListener {
        fun onScreenOn()
        fun onScreenOff()
    }

    /** Guards [listeners] and [screenReceiver]. */
    @JvmField
    val lock = Any()

    /**
     * Listeners are called in list order on every broadcast, and onReceive copies this list under
     * [lock], so code that adds or removes listeners should hold [lock] too.
     */
    @JvmField
    val listeners = ArrayList<ScreenListener>()

    /** The one receiver of screen on/off, registered while some listener needs it. */
    @JvmField
    var screenReceiver: BroadcastReceiver? = null

    /**
     * Kept so unregisterScreenReceiver detaches the receiver from the same context it was
     * registered with, and cleared together with [screenReceiver].
     */
    private var receiverContext: Context? = null

    fun registerScreenReceiver(context: Context) {
        synchronized(lock) {
            // A second call while registered does nothing, so only one receiver exists, and the
            // context passed to that call is ignored.
            if (screenReceiver != null) return
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The copy is made under the lock, but the callbacks run after the lock is
                    // released, so a listener may add or remove listeners from inside its callback
                    // without a ConcurrentModificationException.
                    val snapshot = synchronized(lock) { listeners.toList() }
                    when (intent.action) {
                        Intent.ACTION_SCREEN_ON -> snapshot.forEach { it.onScreenOn() }
                        Intent.ACTION_SCREEN_OFF -> snapshot.forEach { it.onScreenOff() }
                    }
                }
            }
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
            }
            // With RECEIVER_NOT_EXPORTED, other apps cannot send to this receiver, but system
            // broadcasts such as screen on and screen off are still delivered.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            screenReceiver = receiver
            receiverContext = context
        }
    }

    fun unregisterScreenReceiver() {
        synchronized(lock) {
            // If nothing is registered, the call returns at once.
            val receiver = screenReceiver ?: return
            try {
                receiverContext?.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                LogUtils2.logWarning(TAG, "unregisterScreenReceiver: ${e.message}")
            }
            screenReceiver = null
            receiverContext = null
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the resource is missing, so the method then returns 0.
        val statusBarHeightId: Int =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusBarHeight = 0
        if (statusBarHeightId > 0) {
            statusBarHeight = context.resources.getDimensionPixelSize(statusBarHeightId)
        }
        return statusBarHeight
    }

    fun getCurrentScreenType(context: Context): ScreenType {
        val isFolderOpen: Boolean =
            Settings.Global.getInt(context.contentResolver, "oplus_system_folding_mode", 0) == 1
        var isOuterScreen: Boolean = true
        val displayManager: DisplayManager? = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
        val defaultDisplay: Display? = displayManager?.getDisplay(0)
        // Cleared when another display carries the same name as the default display.
        displayManager?.getDisplays()?.forEach { display ->
            if (defaultDisplay != null && display.getDisplayId() == defaultDisplay.getDisplayId()) {
                // The default display is skipped so that it does not match its own name.
                return@forEach
            }
            // If the default display is null, equals(null) is false, so isOuterScreen stays true.
            if (display.getName().equals(defaultDisplay?.getName())) {
                isOuterScreen = false
            }
        }
        // The value logged as defaultDisplay is isOuterScreen.
        LogUtils2.debug(TAG, "getCurrentScreenType folderOpen = ${isFolderOpen}; defaultDisplay = ${isOuterScreen}")
        // For example, folding mode 1 with only the default display gives FOLDER, mode 0 with a
        // second display named like the default gives OUTER, and mode 1 with such a second display
        // gives DEFAULT.
        if (isFolderOpen && isOuterScreen) {
            return ScreenType.SCREEN_TYPE_FOLDER
        } else if (!isFolderOpen && !isOuterScreen) {
            return ScreenType.SCREEN_TYPE_OUTER
        } else {
            return ScreenType.SCREEN_TYPE_DEFAULT
        }
    }
}
