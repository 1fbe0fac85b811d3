/*
 * Holds one stored instruction for a car: carId, protocol, style and functionId, plus optional
 * lists of ActionConf and ResultConf entries and a RangeConf whose carBaseList holds
 * BluetoothCarBase entries. The nested classes expose their values through private setters, so
 * outside code can read them but never assign them.
 */
package com.heytap.opluscarlink.commonlayer.database.bean.carcontrol

import androidx.annotation.Keep

@Keep
class RkeInstructionDbBean {
    /**
     * type defaults to 0, and every lateinit string below throws if it is read before it is set.
     */
    var type = 0;

    lateinit var carId: String
    lateinit var protocol: String
    lateinit var carControlSkillConfInstruction: String
    lateinit var skillConfStyle: String
    lateinit var functionId: String
    /**
     * resultConf, rangeConf and actionConf stay null until assigned, so readers must handle null.
     */
    var resultConf: List<ResultConf>? = null
    var rangeConf: RangeConf? = null
    var actionConf: List<ActionConf>? = null

    @Keep
    class BluetoothCarBase {
        var protocol: String? = null
            private set
        var powerType: String? = null
            private set
        var voiceControl: String? = null
            private set
        var multiSysControl: String? = null
            private set
    }

    /**
     * 动作配置
     */
    @Keep
    class ActionConf {
        var actionId: String? = null
            private set
        var actionName: String? = null
            private set
        var preActionId: String? = null
            private set
        var instructionValue: String? = null
            private set
    }

    @Keep
    class ResultConf {
        var resultName: String? = null
            private set
        var resultId: String? = null
            private set
        var whiteIconUrl: String? = null
            private set
        var blackIconUrl: String? = null
            private set
    }

    @Keep
    class RangeConf {
        var from = 0
            private set
        var to = 0
            private set
        var step = 0
            private set
        var carBaseList: List<BluetoothCarBase>? = null
            private set
    }
}
