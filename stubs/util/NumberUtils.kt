// Stand-in for the vendor network library's number helper (util.NumberUtils): a nullable number as an Int.
package util

object NumberUtils {
    /** The number as an Int, 0 when there is none. */
    @JvmStatic
    fun toInt(value: Int?): Int = value ?: 0
}
