/*
 * Wraps a Context and a fixed Uri so callers can send change notifications for that Uri through a
 * lazily created ContentResolver.
 */
package com.oplus.mydevices.sdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.mydevices.sdk.utils.LogUtils2

class DeviceRepositoryImpl(context: Context, val uri: Uri) {

    private val mResolver by lazy { context.contentResolver }

    fun getResolver() = mResolver

    @SuppressLint("WrongConstant")
    fun notifyChange2() {
        try {
            // 32768 is not a public ContentResolver flag, hence the lint suppression.
            getResolver().notifyChange(uri, null, 32768)
        } catch (e: Throwable) {
            // Any Throwable is caught here, so callers of notifyChange2 never see a failure.
            LogUtils2.logError(TAG, "notify change error!")
        }
    }

    companion object {
        private const val TAG = "DeviceRepositoryImpl"
    }

}
