/*
 * Checks that DeviceInfoManager writes device records through a content provider it finds by
 * intent, and that what lands in the provider's table is not plain text. The test registers a
 * DeviceAppProvider subclass under the authority test.devices and makes the DEVICE_INFO action
 * resolve to it. It then adds and updates a device with the same id and reads the raw stored
 * column back.
 */
package com.oplus.mydevices.sdk

import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import androidx.test.core.app.ApplicationProvider
import com.oplus.mydevices.sdk.device.ConnectState
import com.oplus.mydevices.sdk.device.Connection
import com.oplus.mydevices.sdk.device.CoordinationState
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.device.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceInfoManagerTest {

    /**
     * An empty subclass used as the provider Robolectric installs for the test authority.
     */
    class TestDeviceProvider : DeviceAppProvider()

    /**
     * Every device built here has id "7", so a second one with another name is an update of the
     * same entry.
     */
    private fun device(name: String) = DeviceInfo.Builder()
        .id("7").name(name).type(DeviceType.CAR).iconUrl("icon")
        .connection(Connection(ConnectState.CONNECTED, 1L, 0, CoordinationState.CAST))
        .build("{}", 1L, emptyList())

    @Test
    fun addedAndUpdatedDevicesAreStoredEncryptedAndReadBack() {
        val context: Context = ApplicationProvider.getApplicationContext()
        Robolectric.setupContentProvider(TestDeviceProvider::class.java, "test.devices")
        val info = ResolveInfo().apply {
            providerInfo = ProviderInfo().apply { authority = "test.devices"; packageName = context.packageName }
        }
        /**
         * Resolving the DEVICE_INFO action in this package yields the provider's authority, which
         * is how the manager finds where to write.
         */
        shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent("oplus.devicecards.action.DEVICE_INFO").setPackage(context.packageName), info
        )
        /**
         * Set before the first manager call, which needs a context to resolve and query the
         * provider.
         */
        MyDevicesServiceHolder.appContext = context

        DeviceInfoManager.addDevice(device("first"))
        DeviceInfoManager.updateDevice(device("second"))

        /**
         * Only one device remains, carrying the updated name.
         */
        assertEquals(listOf("second"), DeviceInfoManager.devices.map { it.name })
        /**
         * Reads the first row of device_info_table_new directly; its device_data column must not
         * contain the name "second" in the clear, which is how the test tells the record was
         * encrypted.
         */
        val raw = context.contentResolver.query(
            android.net.Uri.parse("content://test.devices/device_info_table_new"), null, null, null, null
        )!!.use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow("device_data")) }
        assertFalse(raw.contains("second"))
    }
}
