package util

import kotlin.math.roundToInt

/** Rounds to the nearest whole number (halves up), e.g. a 45.6 battery percentage shows as 46. */
fun roundFloatToInt(value: Float): Int = value.roundToInt()
