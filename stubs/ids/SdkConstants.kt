// Stand-in for the device-id SDK's constants (ids.SdkConstants): the number of query types.
package ids

object SdkConstants {
    const val S_QUERY_SAME_COUNT = 3
}
