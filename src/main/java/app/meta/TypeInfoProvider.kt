/*
 * A contract for naming a Class and mapping its members by name to FieldInfo.
 */
package app.meta

import app.model.FieldInfo

interface TypeInfoProvider {
    fun resolveName(type: Class<*>): String
    fun getMemberMap(type: Class<*>): Map<String, FieldInfo>
}
