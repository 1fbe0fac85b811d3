package processor

/**
 * Serves one method name of the universal IPC: [request] gets the action name and its JSON
 * parameters and answers with JSON.
 */
interface UniversalProcessor {
    suspend fun request(method: String, params: String): String

    fun name(): String
}
