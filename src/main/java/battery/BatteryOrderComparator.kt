/*
 * Sorts BatteryInfo items by ascending battery type ordinal, and items with a null battery type
 * come first.
 */
package battery


import com.oplus.mydevices.sdk.device.BatteryInfo

import java.util.Comparator

class BatteryOrderComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as BatteryInfo).batteryType?.ordinal, (o2 as BatteryInfo).batteryType?.ordinal)
    }
}
