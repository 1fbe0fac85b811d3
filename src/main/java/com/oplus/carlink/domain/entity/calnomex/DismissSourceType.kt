package com.oplus.carlink.domain.entity.calnomex

/**
 * Records which source dismissed the alerts in DismissCalnoMexParam.
 */
enum class DismissSourceType {
    SERVER,
    CARD,
    DETAILS_PAGE,
    CONTROL,
}
