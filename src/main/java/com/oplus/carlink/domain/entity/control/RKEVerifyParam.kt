/*
 * Holds an RKE verification interval, its text resource id and optional minutes.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class RKEVerifyParam(val interval: Int, val intervalTextId: Int, val minute: Int? = null)
