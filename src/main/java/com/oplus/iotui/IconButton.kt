/*
 * Holds two nested enums naming button styles for the disabled and enabled states.
 */
package com.oplus.iotui

class IconButton {
    enum class DisableStyle {
        OUTLINE,
        SOLID,
        HIGHLIGHT,
        SOLID_BLACK
    }

    enum class EnableStyle {
        OUTLINE,
        SOLID
    }
}
