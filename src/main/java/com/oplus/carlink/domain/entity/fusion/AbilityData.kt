/*
 * Describes one ability entry: its display type, icon, name, action, button text and online state,
 * with constants for display types and for online or offline ability types. Its toString masks
 * both icon strings, keeping only two characters at each end.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class AbilityData(
    val type: Int,
    val index: Int,
    val icon: String,
    val disableIcon: String?,
    val name: String,
    val action: String,
    var buttonText: String,
    val subName: String,
    var id: String?,
    var isOnline: Boolean = false,
    val intentAction: String? = null,
    var intentExtras: String? = null,
    val showUpdateIcon: Boolean? = false,
    var abilityType: Int? = null
) {
    companion object {
        //按钮
        const val TYPE_BUTTON: Int = 0

        //开关
        const val TYPE_SWITCH: Int = 1

        //箭头
        const val TYPE_ARROW: Int = 2

        //跳转文本
        const val TYPE_JUMP_TEXT: Int = 3

        //文字+箭头
        const val TYPE_TEXT_ARROW: Int = 4

        //文本
        const val TYPE_TEXT: Int = 5

        const val ABILITY_TYPE_ONLINE: Int = 0
        const val ABILITY_TYPE_OFFLINE: Int = 1
        /**
         * LENGTH is how many characters are kept at each end of a masked icon, and SIZE is the
         * longest icon string printed unmasked.
         */
        private const val LENGTH = 2
        private const val SIZE = 4
    }

    override fun toString(): String {
        // Icons of up to four characters print as they are; longer ones keep two characters at
        // each end, so "abcdef" becomes "ab****ef".
        val iconShort = when {
            icon.length <= SIZE -> icon
            else -> icon.subSequence(0, LENGTH).toString() + "****" + icon.subSequence(icon.length - LENGTH, icon.length)
        }

        // A non-null disableIcon of up to four characters prints as it is; every other value goes
        // through the same two-and-two masking.
        val disableIconShort = when {
            disableIcon != null && disableIcon.length <= SIZE -> disableIcon
            else -> disableIcon?.subSequence(0, LENGTH).toString() + "****" + disableIcon?.subSequence(
                disableIcon.length - LENGTH,
                disableIcon.length
            ).toString()
        }
        return "AbilityData(" +
            "type=" + type +
            ",index=" + index +
            ",icon='" + iconShort +
            "', disableIcon='" + disableIconShort +
            "', name='" + name +
            "', action='" + action +
            "', subName='" + subName +
            "', buttonText='" + buttonText +
            "',isOnline='" + isOnline +
            "',id='" + id +
            "', intentAction='" + intentAction +
            "', intentExtras='" + intentExtras +
            "', showUpdateIcon='" + showUpdateIcon +
            "', abilityType='" + abilityType +
            "')"
    }
}
