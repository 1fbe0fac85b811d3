/*
 * Holds a fixed array of five attribute resource ids.
 */
package com.heytap.msp.sdk;

public final class StyleableAttrs {

    public static final int[] attrIds = {2130968842, 2130970309, 2130970329, 2130970330, 2130970441};

}
