// Stand-in for the seedling (fluid card) SDK's logger (com.oplus.pantanal.seedling.util.Logger).
package com.oplus.pantanal.seedling.util

import android.util.Log

object Logger {
    @JvmStatic fun d(tag: String, msg: String) { Log.d(tag, msg) }
    @JvmStatic fun i(tag: String, msg: String) { Log.i(tag, msg) }
    @JvmStatic fun e(tag: String, msg: String) { Log.e(tag, msg) }
}
