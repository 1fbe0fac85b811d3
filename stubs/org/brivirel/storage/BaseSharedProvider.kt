// Stand-in for the quick-app card SDK's provider base (org.brivirel.storage.BaseSharedProvider): the provider
// through which a quick app reads the data an app shares with it. call("requestData", key) hands the key and
// the calling package to doHandleRequestData. checkPermission() lets in this app's own uid and system apps
// (the card hosts are system apps); any other caller is refused.
package org.brivirel.storage

import android.content.ContentProvider
import android.content.pm.ApplicationInfo
import android.os.Binder
import android.os.Bundle
import android.os.Process

abstract class BaseSharedProvider : ContentProvider() {
    abstract fun doHandleRequestData(request: Request): Bundle?

    fun checkPermission(): Boolean {
        val uid = Binder.getCallingUid()
        if (uid == Process.myUid()) return true
        val pm = context?.packageManager ?: return false
        return pm.getPackagesForUid(uid).orEmpty().any { pkg ->
            try {
                pm.getApplicationInfo(pkg, 0).flags and ApplicationInfo.FLAG_SYSTEM != 0
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
        if (method == "requestData") doHandleRequestData(Request(arg ?: extras?.getString("key"), callingPackage))
        else super.call(method, arg, extras)
}
