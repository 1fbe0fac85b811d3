// Stand-in for the vendor UI kit's animation level (com.garberex.appcompat.uiutil.AnimLevel):
// how much animation/blur a device can afford. Dialog builders skip blur at ULTRA_LOW_END.
package com.garberex.appcompat.uiutil;

public enum AnimLevel {
    ULTRA_LOW_END
}
