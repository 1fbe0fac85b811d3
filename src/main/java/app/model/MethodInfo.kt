/*
 * Mutable holder whose count is set separately from the ColumnIndex array, which starts empty.
 */
package app.model

import app.db.annotations.ColumnIndex

class MethodInfo {
    var count: Int = 0
    var items: Array<ColumnIndex> = arrayOf()
    var label: String? = null
}
