package h7

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.romupdate.RomUpdateProvider as RomUpdateTable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RusUtilsTest {
    /** The ROM-update provider, holding one config row for the app's filter name. */
    class RomUpdateProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("version", "xml")).apply {
                addRow(arrayOf<Any>(1, "<root><carlink companyId=\"9001\" versionCode=\"3\" companyName=\"Brand\" carControlCompanyId=\"9002\" pauseOAF=\"TRUE\"/></root>"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun romUpdateBroadcastReloadsTheCompanyConfigAndKeepsIt() {
        val context: Context = ApplicationProvider.getApplicationContext()
        CarStatusUtils.applicationContext = context
        Robolectric.buildContentProvider(RomUpdateProvider::class.java).create("com.oplus.romupdate.provider.db")
        // The app registered RusBroadcastReceiver at start (AppInitializer).
        context.sendBroadcast(Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS"))
        // The reload runs on its own thread (the main looper keeps turning meanwhile) and ends by
        // saving the config.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (context.getSharedPreferences("carlink_saved_pause_oaf", Context.MODE_PRIVATE).contains("9001")) break
            Thread.sleep(20)
        }

        assertEquals("Brand", RusUtils.companyNames["9001"])
        assertEquals(3, RusUtils.versionCodes["9001"])
        assertEquals(true, RusUtils.pauseOafs["9001"])
        // Only non-cloud control maps the company id.
        assertEquals("9002", RusUtils.resolveCarControlCompanyId("9001", "local"))
        assertEquals("9001", RusUtils.resolveCarControlCompanyId("9001", ControlType.CLOUD.type))

        // The config was saved: it comes back from preferences after the caches are dropped.
        RusUtils.clearCaches()
        RusUtils.loadSavedData(context)
        assertEquals("Brand", RusUtils.companyNames["9001"])
    }

    /** The app's config load (start, or the ROM-update receiver's worker) over [xml] in the ROM-update provider. */
    private fun loadFromRomUpdate(context: Context, xml: String) {
        RomUpdateTable.install(ApplicationProvider.getApplicationContext(), "comm_carlink_support_versioncode_list", xml)
        RusUtils.loadRusData(context)
    }

    @Test
    fun anEntryWithoutVersionCodeIsKeptWithVersionMinusOne() {
        val context: Context = ApplicationProvider.getApplicationContext()
        loadFromRomUpdate(context, "<root><carlink companyId=\"9003\" companyName=\"NoVersion\"/></root>")

        assertEquals(-1, RusUtils.versionCodes["9003"])
        assertEquals("NoVersion", context.getSharedPreferences("carlink_saved_company_name", Context.MODE_PRIVATE).getString("9003", null))
    }

    @Test
    fun aCutOffConfigKeepsTheSavedOne() {
        val context: Context = ApplicationProvider.getApplicationContext()
        loadFromRomUpdate(context, "<root><carlink companyId=\"9004\" versionCode=\"2\"/></root>")
        // Cut off inside the second entry: the parse fails after the first one.
        loadFromRomUpdate(context, "<root><carlink companyId=\"9005\" versionCode=\"1\"/><carlink companyId=")

        assertEquals(2, context.getSharedPreferences("carlink_saved_content", Context.MODE_PRIVATE).getInt("9004", 0))
    }
}
