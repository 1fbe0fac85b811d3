// Stand-in for the device-id SDK's query types (ids.IdTypes): 1 every id, 2 the open id and its
// status, 3 the device id.
package ids

object IdTypes {
    @JvmStatic
    fun getIdList(queryType: Int): List<String> = when (queryType) {
        1 -> listOf("GUID", "OUID", "OUID_STATUS", "DUID", "AUID", "APID")
        2 -> listOf("OUID", "OUID_STATUS")
        else -> listOf("DUID")
    }
}
