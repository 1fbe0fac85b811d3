package app.status

import androidx.annotation.Keep

/**
 * What a car status code shows: its title, the label of its button (desc), and what the button
 * does (an intent action, or with actionType 2 a provider call described by extraData).
 */
@Keep
data class StatusActionItem(
    val status: Int,
    val title: String?,
    val desc: String? = "",
    val action: String?,
    val actionType: Int?,
    val extraData: String? = null
)
