/*
 * Keeps process-wide state about the account service provider: whether its content provider
 * resolves, which package owns it, the binder, and the callbacks of in-flight calls.
 * isProviderExist resolves the provider once and caches the answer, and getProviderPackage relies
 * on that same lookup to fill providerPkg. The death recipient and clearBinder both reset the
 * cached fields, so the next query resolves again.
 */
package com.calnotec

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder.DeathRecipient

import com.platform.usercenter.account.ams.apis.AcInnerCallbackWrapper
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.IAmsBinder
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.common.util.AcLogUtil

object BinderProvider {

    private var amsBinder: IAmsBinder? = null
    private var providerExists: Boolean? = null // 是否存在uc
    private var providerPkg: String? = null // provider的pkg

    private var deathRecipient: DeathRecipient? = null
    private val callbacks = arrayListOf<AcInnerCallbackWrapper>() //所调用的api的回调集合

    @JvmStatic
    fun getProviderPackage(context: Context): String? {
        // Calling isProviderExist first is what fills providerPkg; reading the field alone could
        // find it unset.
        return if (!isProviderExist(context)) {
            null
        } else providerPkg
    }

    /**
     * The recipient is created once and stored. Later calls return it even with another context,
     * so trace nodes use the context from the first call.
     */
    fun getDeathRecipient(context: Context): DeathRecipient {
        return deathRecipient ?: DeathRecipient {
            AcLogUtil.e("BinderProvider", "Binder is dead! callback size: ${callbacks.size}")
            amsBinder = null
            providerExists = null
            providerPkg = null
            val now = System.currentTimeMillis()
            // After a trace node, each pending callback gets a REMOTE_SERVICE_DEAD response. The
            // list is then emptied so no callback is notified twice.
            callbacks.forEach {
                AcChainManager.addChainNode(
                    it.traceId, context,
                    LinkedHashMap(),
                    now, System.currentTimeMillis(), "AcBinderProvider_binder_depth", null, null, null
                )
                it.callback.call(
                    AcApiResponse(
                        code = ResponseEnum.REMOTE_SERVICE_DEAD.code,
                        msg = ResponseEnum.REMOTE_SERVICE_DEAD.remark
                    )
                )
            }
            callbacks.clear()
        }.also { deathRecipient = it }
    }

    /**
     * A cached false is also returned. A provider installed later is seen only after clearBinder
     * or binder death resets the cache.
     */
    fun isProviderExist(context: Context): Boolean = providerExists ?: let {
        val now = System.currentTimeMillis()
        val packageManager = context.packageManager
        val providerInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.resolveContentProvider(
                "com.platform.usercenter.account.ams.provider",
                PackageManager.ComponentInfoFlags.of(0L)
            )
        } else {
            packageManager.resolveContentProvider("com.platform.usercenter.account.ams.provider", 0)
        }
        providerPkg = providerInfo?.packageName
        val exist = providerInfo != null
        AcLogUtil.i("BinderProvider", "isProviderExist $exist, cost: ${System.currentTimeMillis() - now}, " +
                "pkg: $providerPkg")
        providerExists = exist
        exist
    }

    fun unregisterCallback(callback: AcInnerCallbackWrapper) {
        AcLogUtil.i("BinderProvider", "unregister callback : $callback")
        callbacks.remove(callback)
    }

    /**
     * Resets the same cached fields as the death recipient but leaves registered callbacks in
     * place.
     */
    fun clearBinder() {
        amsBinder = null
        providerExists = null
        providerPkg = null
    }
}
