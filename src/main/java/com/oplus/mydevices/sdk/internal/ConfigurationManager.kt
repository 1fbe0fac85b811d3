/*
 * Lazily reads the shared holder context once, on first access.
 */
package com.oplus.mydevices.sdk.internal

import com.oplus.mydevices.sdk.MyDevicesServiceHolder

internal class ConfigurationManager {

    val mContext by lazy { MyDevicesServiceHolder.context }

}
