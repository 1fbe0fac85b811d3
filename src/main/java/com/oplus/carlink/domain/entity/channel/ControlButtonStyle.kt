/*
 * Lists control button styles, each carrying a style string identical to its constant name.
 */
package com.oplus.carlink.domain.entity.channel

enum class ControlButtonStyle(val style: String) {
    SWITCH("SWITCH"),
    CLICK("CLICK"),
    SWITCH_OPEN("SWITCH_OPEN"),
    SWITCH_VALUE("SWITCH_VALUE"),
    REDIRECT("REDIRECT"),
    INVISIBLE("INVISIBLE")
}
