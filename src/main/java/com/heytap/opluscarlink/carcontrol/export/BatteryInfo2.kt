/*
 * Holds battery, oil and total endurance mileage as floats, with a toString that prints all three
 * values.
 */
package com.heytap.opluscarlink.carcontrol.export

data class BatteryInfo2(
    val batteryEnduranceMileage: Float,
    val oilEnduranceMileage: Float,
    val totalEnduranceMileage: Float
) {
    override fun toString(): String {
        return "BatteryInfo(batteryEnduranceMileage=$batteryEnduranceMileage, oilEnduranceMileage=$oilEnduranceMileage, totalEnduranceMileage=$totalEnduranceMileage)"
    }
}
