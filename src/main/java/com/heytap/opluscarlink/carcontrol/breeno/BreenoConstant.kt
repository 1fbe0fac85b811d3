package com.heytap.opluscarlink.carcontrol.breeno

/**
 * The codes BreenoControlManager asks BreenoMessageHelper for a voice-assistant tip with.
 */
object BreenoConstant {

    /** Success: the tip says what the sent instruction did (opened / closed ...). */
    const val AUDIO_VOICE_TIPS = 0

    object BreenoTipsCode {
        /** The user-authentication check needs no action (the same code ResultCallback gives 0). */
        const val NO_NEED_EXCUTE = 22016

        /** Anything else that went wrong (ResultCallback's fallback). */
        const val OTHER_ERROR = 22017

        /** Control that needs a verification the watch cannot give: the code UaDataCallback answers with, the caller's text as the tip. */
        const val CAR_LINK_CONTROL_DEEPLINK_WATCH = -20001
    }
}
