package cardrequest.util

import android.util.Log

object CardRequestLog {
    @JvmField
    var enabled: Boolean = false

    @JvmField
    var logger: CardRequestLogger? = null

    @JvmStatic
    fun appendSdkTag(message: String?): String {
        // Kotlin's String?.plus renders a null message as the text "null" before the tag.
        return message + ",[sdk:v3000002]"
    }

    @JvmStatic
    fun logError(tag: String, content: String) {
        Log.e("CardRequestSDK.$tag", appendSdkTag(content))
    }
}
