// Stand-in for the my-devices SDK's device model (com.oplus.mydevices.sdk.device.*): the record an app hands
// to the device centre for each of its devices, stored as JSON by DeviceInfoManager.
package com.oplus.mydevices.sdk.device

enum class DeviceType { PHONE, WATCH, EARPHONE, CAR, OTHER }

enum class BatteryType { SINGLE, LEFT, RIGHT, BOX }

enum class ConnectState { CONNECTED, COORDINATED, DISCONNECTED }

enum class CoordinationState { NONE, CAST }

data class BatteryInfo(val batteryType: BatteryType?, val level: Int, val isCharging: Boolean)

data class Connection(
    val connectState: ConnectState?,
    val timestamp: Long,
    val errorCode: Int,
    val coordinationState: CoordinationState?
)

data class ShortcutMenu(val id: String) {
    var iconUri: String? = null
    var action: String? = null
    var state: Int = 0
    var componentType: Int = 0
    var extra: String? = null
    var shortcutName: String? = null
    var componentExtra: String? = null
}

data class DeviceInfo(
    val deviceId: String,
    var name: String,
    val deviceType: DeviceType?,
    var deviceSecondaryType: Int,
    val hidden: Boolean,
    var iconUrl: String,
    val macAddress: String?,
    var connection: Connection?,
    var batteryInfoList: List<BatteryInfo>,
    val priority: Long,
    var data: String,
    val timestamp: Long,
    val shortcutMenus: List<ShortcutMenu>
) {
    class Builder {
        private var id = ""
        private var name = ""
        private var type: DeviceType? = null
        private var secondaryType = 0
        private var hidden = false
        private var iconUrl = ""
        private var macAddress: String? = null
        private var connection: Connection? = null
        private var batteryInfoList: List<BatteryInfo> = emptyList()
        private var priority = 0L

        fun id(id: String) = apply { this.id = id }
        fun name(name: String) = apply { this.name = name }
        fun type(type: DeviceType) = apply { this.type = type }
        fun secondaryType(secondaryType: Int) = apply { this.secondaryType = secondaryType }
        fun hidden(hidden: Boolean) = apply { this.hidden = hidden }
        fun iconUrl(iconUrl: String) = apply { this.iconUrl = iconUrl }
        fun connection(connection: Connection) = apply { this.connection = connection }
        fun batteryInfoList(list: List<BatteryInfo>) = apply { batteryInfoList = list }
        fun priority(priority: Long) = apply { this.priority = priority }

        fun build(data: String, timestamp: Long, shortcutMenus: List<ShortcutMenu>) = DeviceInfo(
            id, name, type, secondaryType, hidden, iconUrl, macAddress, connection,
            batteryInfoList, priority, data, timestamp, shortcutMenus
        )
    }
}

/** Where the device centre sends a shortcut's click: a provider (by uri or authority), its call method and extra. */
data class ProviderExtra(val uri: String?, val authority: String?, val method: String?, val extra: String?)
