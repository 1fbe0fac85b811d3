/*
 * Declares an IEngineView subclass tagged "UDeviceActionGridContainerEntity", holding only a
 * lazily created action listener object.
 */
package com.oplus.iotui.entity

import com.oplus.smartengine.annotation.CustomEntityTag
import com.oplus.smartenginecustomlib.IEngineView

@CustomEntityTag(tag = "UDeviceActionGridContainerEntity")
class UDeviceActionGridContainerView : IEngineView() {
    private val mOnActionListener by lazy { object {} }
}
