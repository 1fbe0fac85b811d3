/*
 * Bundles verification data with its company id, command source and handled flag.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class VerifyRequest(
    val companyId: String,
    val verifyData: VerifyData,
    val source: CommandSource,
    val handled: Boolean
)
