package control

/**
 * One RKE function state of a digital key: the function and its status (or, for a request, the
 * action asked for). The manager keeps the latest one per key and function.
 */
data class RkeInstruction(val digitalKeyId: String, val functionId: Int, val statusId: Int)
