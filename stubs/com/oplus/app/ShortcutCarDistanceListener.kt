// Stand-in for the phone OS's callback interface com.oplus.app.ShortcutCarDistanceListener (system framework),
// through which the Wi-Fi service reports how far the car is (see android.net.wifi.OplusWifiManager).
package com.oplus.app

interface ShortcutCarDistanceListener {
    fun showCarDistanceDetectionState(state: Int, address: String)
}
