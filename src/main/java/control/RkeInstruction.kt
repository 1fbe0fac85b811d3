package control

/**
 * One function state of a digital key: the key, the function id and its status (for a request,
 * the action to run).
 */
data class RkeInstruction(
    val digitalKeyId: String,
    val functionId: Int,
    val statusId: Int
)
