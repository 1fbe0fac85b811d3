package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

/**
 * A change of the car alerts that the seedling card shows: where a dismissal came from, the most
 * urgent type left, the card's service type (channel), the company and alert sub type it is about,
 * and the tip to show for a dismissal.
 */
@Keep
data class UpdateSeedlingCardEvent(
    val dismissSourceType: DismissSourceType,
    val urgencyType: UrgencyType,
    val serviceType: String,
    val companyId: String? = null,
    val subType: String? = null,
    val dismissTips: String? = null,
)
