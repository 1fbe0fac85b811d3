/*
 * Holds an optional source reference together with a mutable segment size.
 */
package buffer

import okio.j_2

class SourceWindow(val source: j_2?) {
    var segmentSize: Long = 0x40000
}
