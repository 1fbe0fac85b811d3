/*
 * Holds an optional list with an expired flag, and toString reports size 0 when the list is null.
 */
package app.dns

import java.util.Locale

class ExpirableList<T> {
  var items: List<T>? = null
  var expired = false
  override fun toString(): String {
    return String.format(
        Locale.US, "size:%d, expired:%b", if (items == null) 0 else items!!.size, expired
    )
  }
}
