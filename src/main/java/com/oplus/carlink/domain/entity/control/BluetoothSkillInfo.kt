/*
 * Immutable data holders describing one Bluetooth skill: its type, protocol and instruction
 * strings, the lists of actions and results, and a numeric range with its car base entries. @Keep
 * on each class keeps its name and members through code shrinking.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class BluetoothSkillInfo(
    val type: Int,
    val protocol: String,
    val carControlSkillConfInstruction: String,
    val skillConfStyle: String,
    val functionId: String,
    val instruction: String,
    val actionConf: List<ActionConf>,
    val resultConf: List<ResultConf>,
    val rangeConf: RangeConf
) {
    /**
     * Holds from, to and step as plain integers with no check on their order or sign, plus the car
     * base entries attached to the range.
     */
    @Keep
    data class RangeConf(
        val from: Int, val to: Int, val step: Int,
        val carBaseList: List<BluetoothCarBase>
    )

    @Keep
    data class BluetoothCarBase(
        val multiSysControl: String, val protocol: String,
        val voiceControl: String, val powerType: String
    )

    @Keep
    data class ResultConf(
        val resultName: String, val resultId: String,
        val blackIconUrl: String, val whiteIconUrl: String
    )

    @Keep
    data class ActionConf(
        val actionName: String,
        val actionId: String,
        val preActionId: String
    )
}
