/*
 * True only when the Android SDK is at least 33 and OplusBuild's SDK is at least 30; any Throwable
 * is logged and gives false.
 */
package cardrequest.util

import android.os.Build
import com.oplus.os.OplusBuild

object SystemUtils {
    @JvmStatic
    fun isAboveOsVersion14(): Boolean = try {
        Build.VERSION.SDK_INT >= 33 && OplusBuild.VERSION.SDK_VERSION >= 30
    } catch (e: Throwable) {
        CardRequestLog.logError("Utils", "checkIsAboveOSVersion14 error:$e");
        false
    }
}
