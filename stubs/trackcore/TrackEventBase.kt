// Stand-in for the tracking SDK's event base (trackcore.TrackEventBase): an event's ids, its
// properties and the ways it is sent (flag 1: upload, flag 2: the local log provider).
package trackcore

open class TrackEventBase(@JvmField val eventId: String, @JvmField val eventName: String) {
    @JvmField
    var appId: String? = null

    @JvmField
    var categoryId: String? = null

    @JvmField
    val properties: MutableMap<String, String?> = LinkedHashMap()

    @JvmField
    var flags: Int = 1
}
