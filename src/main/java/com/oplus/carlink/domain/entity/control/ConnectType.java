/*
 * Three connection kinds. Declaration order fixes ordinal(): BLUETOOTH is 0, LTE_V is 1 and WIFI
 * is 2.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

@Keep
public enum ConnectType {

    BLUETOOTH, LTE_V, WIFI

}
