/*
 * Groups seven nullable string identifiers, one per feature such as remote control or Bluetooth;
 * any may be absent.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class AggregationCompanyMapping(
    val remoteControl: String?,
    val bluetoothControl: String?,
    val nfcCCC: String?,
    val freeRemind: String?,
    val nfcPrivate: String?,
    val welvoFen: String?,
    val carPlusConn: String?
)
