// Stand-in for the phone OS's package manager extension android.content.pm.OplusPackageManager (system
// framework): per-user freeze state of packages. On a plain host a "frozen" package is a disabled one:
// state 2 when disabled, 1 when enabled, 0 when not installed; unfreezing enables it again.
package android.content.pm

import android.content.Context
import android.os.RemoteException

class OplusPackageManager(private val context: Context) {

    @Throws(RemoteException::class)
    fun getOplusFreezePackageState(packageName: String, userId: Int): Int = try {
        if (context.packageManager.getApplicationInfo(packageName, 0).enabled) 1 else 2
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    @Throws(RemoteException::class)
    fun oplusUnFreezePackage(packageName: String, userId: Int, freezeFlag: Int, flag: Int, callingPackage: String): Int {
        context.packageManager.setApplicationEnabledSetting(
            packageName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0
        )
        return 1
    }
}
