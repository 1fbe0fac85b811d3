// Stand-in for the phone OS's Wi-Fi extension android.net.wifi.OplusWifiManager (system framework): car
// distance detection listeners. A plain host has no detector; the listeners are only kept.
package android.net.wifi

import android.content.Context
import com.oplus.app.ShortcutCarDistanceListener

class OplusWifiManager(private val context: Context) {

    fun registerCarDistanceDetectionListener(type: Int, listener: ShortcutCarDistanceListener): Boolean =
        synchronized(listeners) { listeners.add(listener) }

    fun unregisterCarDistanceDetectionListener(listener: ShortcutCarDistanceListener): Boolean =
        synchronized(listeners) { listeners.remove(listener) }

    private companion object {
        val listeners = LinkedHashSet<ShortcutCarDistanceListener>()
    }
}
