// Stand-in for the card-request SDK's host check (version.AssistantScreenVersionChecker): card subscription is
// served by the assistant-screen app, so it is supported when that app is installed.
package version

import android.content.Context
import android.content.pm.PackageManager

object AssistantScreenVersionChecker {
    private const val ASSISTANT_SCREEN = "com.coloros.assistantscreen"

    @JvmStatic
    fun isVersionSupported(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(ASSISTANT_SCREEN, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
