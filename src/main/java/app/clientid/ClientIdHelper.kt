package app.clientid

/**
 * Small formatting helpers shared by the export entities. (Written by the data part for
 * ExportCarStatus; the shared part owns this package and may add the other members.)
 */
object ClientIdHelper {

    /**
     * Rounds half up to the nearest whole number, as mileage is shown.
     */
    @JvmStatic
    fun roundFloatToInt(value: Float): Int = Math.round(value)
}
