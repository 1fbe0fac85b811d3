/*
 * Keeps a shared all-null method triple and a mutable slot for the most recent triple.
 */
package stacktrace

import java.lang.reflect.Method

internal object MethodCache {
    val empty = MethodTriple(null, null, null)

    var lastMethods: MethodTriple? = null

    class MethodTriple(val callerMethod: Method?, val stackMethod: Method?, val extraMethod: Method?)
}
