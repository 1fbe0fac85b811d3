// Stand-in for the phone OS's config store com.oplus.util.OplusCommonConfig (system framework).
// Holds the config entries put into it for this process.
package com.oplus.util

import android.os.Bundle

class OplusCommonConfig private constructor() {
    private val configs = HashMap<String, Pair<Bundle, Int>>()

    fun putConfigInfo(name: String, info: Bundle, type: Int): Boolean {
        synchronized(configs) { configs[name] = Bundle(info) to type }
        return true
    }

    companion object {
        private val instance = OplusCommonConfig()

        @JvmStatic
        fun getInstance(): OplusCommonConfig = instance
    }
}
