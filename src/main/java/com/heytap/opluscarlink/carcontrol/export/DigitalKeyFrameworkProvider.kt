package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager

/**
 * DigitalKeyFrameworkProvider -- 数字钥匙框架提供者
 *
 * 实现了 {@code Function0<DigitalKeyFrameworkManager>} 接口,
 * 用于获取数字钥匙框架 (DigitalKeyFrameworkManager) 实例
 */
object DigitalKeyFrameworkProvider : () -> DigitalKeyFrameworkManager {
    /**
     * invoke() -- 获取 DigitalKeyFramework 实例
     * @return DigitalKeyFrameworkManager 数字钥匙框架实例
     */
    override fun invoke(): DigitalKeyFrameworkManager {
        // The manager is the one shared instance.
        return DigitalKeyFrameworkManager.instance
    }
}
