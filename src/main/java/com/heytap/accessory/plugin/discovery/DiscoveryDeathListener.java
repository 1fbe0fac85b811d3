package com.heytap.accessory.plugin.discovery;

/**
 * Description:向oaf注册death回调
 */
public final class DiscoveryDeathListener extends IDeathListener.Stub {
}
