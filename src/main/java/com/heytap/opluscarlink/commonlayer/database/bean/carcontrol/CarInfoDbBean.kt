/*
 * Holds one car's stored record: identity fields that must be set before use, optional details
 * that stay null until filled, and a list of Instruction entries that each describe one control
 * command with its result names, an optional numeric Range and an IconUrls set.
 */
package com.heytap.opluscarlink.commonlayer.database.bean.carcontrol

import androidx.annotation.Keep

@Keep
class CarInfoDbBean {

    var associatedCarId: String? = null

    var extension: String? = null

    /**
     * 车的型号 code
     */
    var typeCode: String? = null

    /**
     * Reading any lateinit field from here through ssoid before it is assigned throws
     * UninitializedPropertyAccessException, so all of them must be set before the bean is read.
     */
    lateinit var carId: String
    lateinit var companyId: String
    lateinit var typeName: String
    lateinit var powerType: String

    /**
     * 车的型号 name
     */
    lateinit var name: String

    /**
     * 车的型号 image
     */
    lateinit var image: String
    lateinit var ssoid: String
    var license: String? = null
    var engineNumber: String? = null
    var vin: String? = null
    var tankCapacity: String? = null
    var openId: String? = null
    var bluetoothName: String? = null

    /**
     * Defaults to true, so a bean that never sets it counts as supported.
     */
    var isSupport: Boolean = true

    /**
     * 当前车的标志 true为当前车
     */
    var isCurrentCar = false

    var controlType: String? = null

    /**
     * 特征值
     */
    var feature = 0

    @Keep
    class IconUrls {
        var whiteOpenIconUrl: String? = null
            private set
        var whiteCloseIconUrl: String? = null
            private set
        var blackOpenIconUrl: String? = null
            private set
        var blackCloseIconUrl: String? = null
            private set
        var secondaryScreenOpenIconUrl: String? = null
            private set
        var secondaryScreenCloseIconUrl: String? = null
            private set
    }

    @Keep
    class Instruction {
        var name: String? = null
        var instruction: String? = null
        var openResultName: String? = null
        var closeResultName: String? = null
        var link: String? = null
        var style: String? = null
        var range: Range? = null
        var iconUrls: IconUrls? = null
    }

    @Keep
    class Range {
        /**
         * The private setters let outside code read to, from and step but not assign them; left
         * unset, each stays 0.
         */
        var to = 0
            private set
        var from = 0
            private set
        var step = 0
            private set
    }

    @Keep
    class Code2Message {
        private var code = 0
        private var message: String? = null
    }

    var instructionList: List<Instruction>? = null
    var code2MessageList: List<Code2Message>? = null
}
