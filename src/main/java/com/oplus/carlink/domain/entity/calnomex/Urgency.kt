/*
 * Three urgency levels, each mapped to a fixed integer code from 0 to 2.
 */
package com.oplus.carlink.domain.entity.calnomex

enum class Urgency(val value:Int){
    SEVERE(0),
    NORMAL(1),
    OTHER(2),
}
