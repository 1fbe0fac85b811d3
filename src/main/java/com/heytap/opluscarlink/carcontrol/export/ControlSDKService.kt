package com.heytap.opluscarlink.carcontrol.export

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import com.heytap.opluscarlink.carcontrol.carlink.sdk.CarLinkSDKManager
import com.oplus.carlink.ICallback
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 定义名为ControlSDKService的服务类，继承自Service
 * It acts as a bridge between the car control SDK and the car control center.
 */
class ControlSDKService : Service() {

    // 定义一个懒加载的CarControlBinder实例
    private val _carLinkClient by lazy { CarControlBinder() }

    /**
     * Initializes the CarLinkSDKManager when the service is created.
     */
    override fun onCreate() {
        // 调用父类的onCreate方法
        super.onCreate()
        // 初始化CarLinkSDKManager
        CarLinkSDKManager.initialize(applicationContext)
        // 打印日志
        LogUtils2.logDebugLong("CarLinkSdkService", "onCreate")
    }

    /**
     * Every bind returns the same binder, which is created lazily on the first bind.
     */
    override fun onBind(intent: Intent): IBinder {
        // 打印日志
        LogUtils2.logDebugLong("CarLinkSdkService", "onBind $packageName")
        // 返回CarControlBinder实例
        return _carLinkClient
    }

    /**
     * This method is called when the service is being destroyed.
     * It logs a debug message and disposes of the CarLinkSDKManager.
     */
    override fun onDestroy() {
        // 调用父类的onDestroy方法
        super.onDestroy()
        // 打印日志
        LogUtils2.logDebugLong("CarLinkSdkService", "onDestroy")
        // 销毁CarLinkSDKManager
        CarLinkSDKManager.dispose()
    }

    /**
     * 内部类CarControlBinder，继承自ICarControlCenterClient.Stub
     */
    inner class CarControlBinder : ICarControlCenterClient.Stub() {

        /**
         * This method is called when a request is made to the CarControlBinder.
         * It retrieves the package name of the calling uid and adds it to the parameters bundle.
         * It then calls the request method of the CarLinkSDKManager.
         *
         * @param method The method to be called.
         * @param params The parameters to be passed to the method.
         * @param callback The callback to be called when the request is completed.
         */
        override fun request(method: String, params: Bundle, callback: ICallback) {
            // This must be read inside the incoming binder call. Outside a transaction it returns
            // this process's own uid.
            val uid = Binder.getCallingUid()
            // Several packages can share one uid, and only the first one is reported.
            val packageName = packageManager.getPackagesForUid(uid)?.firstOrNull()
            // If no package resolves, params are forwarded without a packageName entry.
            packageName?.let {
                // This replaces any packageName value the caller put in the bundle.
                params.putString("packageName", packageName)
                LogUtils2.logErrorWithTag("CarLinkSdkService", "request: $packageName method:$method")
            }
            if (packageName == null) params.remove("packageName")
            // The request is forwarded whether or not a package name was found. Its completion is
            // reported through the callback.
            CarLinkSDKManager.request(method, params, callback)
        }
    }
}
