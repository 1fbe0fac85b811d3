// Stand-in for the phone OS's freeze manager com.oplus.app.OplusHansFreezeManager (system framework).
// Keeps the keep-alive requests it is given for this process; there is no freezer on a plain host.
package com.oplus.app

import android.content.Context

class OplusHansFreezeManager private constructor() {
    private val keepAlive = HashMap<String, Int>()

    fun requestKeepAlive(context: Context, uid: Int, packageName: String, timeout: Int, enable: Boolean): Boolean {
        synchronized(keepAlive) {
            if (enable) keepAlive[packageName] = timeout else keepAlive.remove(packageName)
        }
        return true
    }

    companion object {
        private val instance = OplusHansFreezeManager()

        @JvmStatic
        fun getInstance(): OplusHansFreezeManager = instance
    }
}
