/*
 * Tests InstallAppReceiver's handling of package-added broadcasts under Robolectric. The shadow
 * package manager installs the MSP package at a chosen version, and the receiver's effect is read
 * back through AppUtils's cached version name, a counting receiver for the SDK's install-success
 * broadcast, and a pending request's callback. setUp clears the cache and caches 1.0, so reading
 * 1.0 later shows the cache was not refreshed.
 */
package com.heytap.msp.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.msp.bean.Request
import com.heytap.msp.bean.Response
import com.heytap.msp.sdk.base.common.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallAppReceiverTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Counts install-success broadcasts; JUnit makes a new instance per test, so each test starts
     * at 0.
     */
    private var installed = 0

    private fun installMsp(versionName: String) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = AppUtils.MSP_PACKAGE
            this.versionName = versionName
        })
    }

    /**
     * Builds an ACTION_PACKAGE_ADDED intent whose data is package:<pkg>, as the system sends it.
     */
    private fun added(pkg: String) = Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg"))

    @Before
    fun setUp() {
        // Clearing the cached version first makes the 1.0 read below come from the package
        // installed here.
        AppUtils.resetAppVersionName()
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { installed++ }
        }, IntentFilter("com.heytap.msp.sdk.msp_install_suc"), Context.RECEIVER_NOT_EXPORTED)
        installMsp("1.0")
        assertEquals("1.0", AppUtils.getMspAppVersionName(context))
    }

    @Test
    fun mspInstallResetsTheVersionAndTellsTheSdk() {
        // Declared in the manifest, so the system starts it for package changes.
        val receivers = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_RECEIVERS).receivers!!
        assertTrue(receivers.any { it.name == InstallAppReceiver::class.java.name && it.exported })

        installMsp("2.0")
        InstallAppReceiver().onReceive(context, added(AppUtils.MSP_PACKAGE))
        // The success broadcast reaches the counting receiver only when the main looper runs, so
        // the count is checked after idling.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, installed)
        assertEquals("2.0", AppUtils.getMspAppVersionName(context))
    }

    @Test
    fun pendingRequestIsAnsweredOnceAndOtherPackagesAreIgnored() {
        val receiver = InstallAppReceiver()
        var answer: Response? = null
        receiver.pendingRequest = Request().apply { setCallback { answer = it } }
        installMsp("3.0")

        receiver.onReceive(context, added("com.example.other"))
        // The version staying 1.0 shows that another package's install leaves the cache and the
        // pending request alone.
        assertEquals("1.0", AppUtils.getMspAppVersionName(context))
        assertNull(answer)

        receiver.onReceive(context, added(AppUtils.MSP_PACKAGE))
        assertEquals(20503, answer!!.code)
        // The request is cleared after its answer, so a later install cannot answer it twice.
        assertNull(receiver.pendingRequest)
        assertEquals("3.0", AppUtils.getMspAppVersionName(context))
    }
}
