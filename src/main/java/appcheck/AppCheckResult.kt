package appcheck

import com.oplus.carlink.domain.entity.control.CarInfo

/**
 * What the car-maker app answered: its cars, and whether its account has expired.
 */
data class AppCheckResult(
    val cars: List<CarInfo>,
    val expired: Boolean
)
