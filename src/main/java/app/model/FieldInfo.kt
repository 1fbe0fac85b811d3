/*
 * Mutable description of a field; version starts at 1, nullable at false, and the rest at null.
 */
package app.model

class FieldInfo {
    var version: Int = 1
    var typeName: String? = null
    var type: Class<*>? = null
    var nullable: Boolean = false
    var description: String? = null
}
