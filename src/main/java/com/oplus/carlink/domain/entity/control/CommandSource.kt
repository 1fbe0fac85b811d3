/*
 * Lists where a control command can come from, each constant tied to a fixed string code, and maps
 * such a code back to its constant when parsing incoming values.
 */
package com.oplus.carlink.domain.entity.control

/**
 *  操作指令来源枚举
 */
enum class CommandSource(val source: String) {
    SOURCE_QUICK_APP("quick"),
    SOURCE_DEVICE_CENTER("deviceCenter"),
    SOURCE_IPC("ipc"),
    SOURCE_MINI("mini"),
    SOURCE_BREENO("breeno"),

    /**
     *  sdk来源
     */
    SOURCE_SDK("sdk"),

    /**
     * 	小布建议操车来源= breenoSuggest
     */
    SOURCE_BREENO_SUGGEST("breenoSuggest"),

    /**
     * 	流体云操车来源 = fluid
     */
    SOURCE_FLUID("fluid"),

    /**
     * 	通知操车来源 = notification
     */
    SOURCE_NOTIFICATION("notification"),

    /**
     * 	门户操车 = portal
     */
    SOURCE_PORTAL("portal"),

    /**
     *  超时自动关闭
     */
    SOURCE_TIME_OUT_AUTO_CLOSE("timeOut_auto");

    companion object {
        /**
         * Matching is exact and case-sensitive: "quick" gives SOURCE_QUICK_APP while "Quick", an
         * empty string, null or any unknown code gives null, so callers must handle a missing
         * source.
         */
        fun fromSource(source: String?): CommandSource? {
            // Each code is repeated here by hand, so a new constant is only found once its string
            // also gets a branch.
            return when(source) {
                "quick" -> SOURCE_QUICK_APP
                "deviceCenter" -> SOURCE_DEVICE_CENTER
                "ipc" -> SOURCE_IPC
                "mini" -> SOURCE_MINI
                "breeno" -> SOURCE_BREENO
                "sdk" -> SOURCE_SDK
                "breenoSuggest" -> SOURCE_BREENO_SUGGEST
                "fluid" -> SOURCE_FLUID
                "notification" -> SOURCE_NOTIFICATION
                "portal" -> SOURCE_PORTAL
                "timeOut_auto" -> SOURCE_TIME_OUT_AUTO_CLOSE
                else -> null
            }
        }
    }
}
