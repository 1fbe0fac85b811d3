/*
 * Answers the check_car_app_account_expired IPC command by building a CarControlSdk around the
 * repository cached under the first process argument. It asks CarAppChecker whether the car app
 * account has expired and sends that flag to the callback as the text "true" or "false". The check
 * runs on a new Dispatchers.Default coroutine, so process returns an empty string before the
 * answer is known.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.control.CarControlSdk
import com.oplus.carlink.data.control.SdkRepositoryCache
import ipc.IpcProcessor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CheckCarAccountProcessor : IpcProcessor {
    private var callback: IInnerIpcCallback? = null
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default

    override fun setCallback(callback: IInnerIpcCallback?) {
        if (callback is IInnerIpcCallback) {
            this.callback = callback
        }
    }

    override fun process(params: String, carId: String): String {
        CoroutineScope(dispatcher).launch {
            // params serves both as the cache lookup key and as the first CarControlSdk argument.
            val controlService = SdkRepositoryCache.getRepository(params)
            val carControlSdk = CarControlSdk(params, controlService)
            val carAccountState =
                CarAppChecker(carControlSdk).checkCarAppAccountIsExitOrExpired()
            val isExpired = carAccountState.expired

            try {
                LogUtils2.debug(TAG, "is expired: $isExpired")
                callback?.result(
                    COMMAND,
                    isExpired.toString()
                )
            } catch (e: Exception) {
                LogUtils2.error(TAG, "bind auth result call error: " + e.message)
            }finally {
                // Runs whether or not the callback throws, so the SDK's callbacks are cleared
                // after each check.
                carControlSdk.clearCallbacks(0)
            }
        }
        return ""
    }

    override fun getCommand(): String = COMMAND

    private companion object {
        private const val TAG = "BindCarAuthProcessor"
        private const val COMMAND = "check_car_app_account_expired"
    }
}
