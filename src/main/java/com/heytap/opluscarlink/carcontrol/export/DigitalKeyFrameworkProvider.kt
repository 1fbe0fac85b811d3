package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.data.rke.DigitalKeyFramework
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager

/**
 * DigitalKeyFrameworkProvider -- 数字钥匙框架提供者
 *
 * 实现了 {@code Function0<DigitalKeyFramework>} 接口,
 * 用于获取 DigitalKeyFramework 实例
 */
object DigitalKeyFrameworkProvider : () -> DigitalKeyFramework {
    /**
     * invoke() -- 获取 DigitalKeyFramework 实例
     * @return DigitalKeyFramework 数字钥匙框架实例
     */
    override fun invoke(): DigitalKeyFramework {
        // Nothing is cached in this object, so every invoke returns whatever the manager gives at
        // that moment.
        return DigitalKeyFrameworkManager.getDigitalKeyFramework()
    }
}
