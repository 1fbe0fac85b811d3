package bridge

/**
 * A request to another process of the app: [request] returns the reply, [requestWithCallback]
 * also hands it (and later pushes for the same method) to the callback; [clear] drops the
 * callbacks.
 */
interface ProcessRequest {
    suspend fun request(module: String, action: String, params: String): String

    suspend fun requestWithCallback(module: String, action: String, params: String, callback: ((String) -> Unit)?)

    fun clear()
}
