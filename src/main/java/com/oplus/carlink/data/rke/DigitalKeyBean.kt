/*
 * Copies selected DigitalKeyData fields into its own properties once, at construction.
 */
package com.oplus.carlink.data.rke

import org.solrafen.android.ccc.digitalkey.DigitalKeyData

/**
 * Only data is a constructor parameter, so equals, hashCode and copy compare data alone, not the
 * copied fields.
 */
data class DigitalKeyBean(val data: DigitalKeyData) {
    val status: String? = data.status
    val digitalKeyId: String = data.digitalKeyId
    val friendlyName: String? = data.friendlyName
    val vehicleBrandId: String? = data.vehicleBrandId
    val keyCardArtUrl: String? = data.keyCardArtUrl
    val vehicleBrand: String? = data.vehicleBrand
    val vehicleModel: String? = data.vehicleModel
    val gracePeriod: Long = data.userAuthenticationGracePeriod
}
