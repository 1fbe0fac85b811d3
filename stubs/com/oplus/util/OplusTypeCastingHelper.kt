// Stand-in for the phone OS's helper com.oplus.util.OplusTypeCastingHelper (system framework):
// gives the object as the asked type when it is one, else null.
package com.oplus.util

object OplusTypeCastingHelper {
    @JvmStatic
    fun <T> typeCasting(type: Class<T>, obj: Any?): T? = if (type.isInstance(obj)) type.cast(obj) else null
}
