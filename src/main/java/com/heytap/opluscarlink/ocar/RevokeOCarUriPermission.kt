/*
 * Suspends for 3000 ms, then has Masker revoke the url's permission for the fixed package name.
 */
package com.heytap.opluscarlink.ocar

import android.content.Context
import com.oplus.carlink.domain.utils.Masker
import kotlinx.coroutines.delay

/**
 * 延迟3秒后撤销OCar的Uri访问权限
 */
suspend fun revokeOCarUriPermission(context: Context, url: String) {
    // Cancelling the caller during this wait skips the revoke.
    delay(3 * 1000L)
    Masker.revokeUriPermission(context, url, "com.oplus.ocar")
}
