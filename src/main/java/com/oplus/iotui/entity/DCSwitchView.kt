/*
 * Declares an IEngineView subclass tagged "DCSwitch", holding only a lazily created listener
 * object.
 */
package com.oplus.iotui.entity

import com.oplus.smartengine.annotation.CustomEntityTag
import com.oplus.smartenginecustomlib.IEngineView

@CustomEntityTag(tag = "DCSwitch")
class DCSwitchView : IEngineView() {
    private val listener by lazy { object {} }
}
