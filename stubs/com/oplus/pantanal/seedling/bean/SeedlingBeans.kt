// Stand-in for the seedling (fluid card) SDK's beans (com.oplus.pantanal.seedling.bean.*): the intent an app
// sends to the seedling host to start, update or end its fluid card, and the enums it carries.
package com.oplus.pantanal.seedling.bean

import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

enum class SeedlingIntentFlagEnum(val flag: Int) { START(1), UPDATE(2), END(3) }

enum class SeedlingHostEnum { StatusBar, Panel, LockScreen }

enum class CancelPanelActionConfigEnum { Disappear, Keep }

data class SeedlingIntent(
    val action: String,
    val flag: SeedlingIntentFlagEnum,
    val data: JSONObject? = null,
    val options: JSONObject? = null,
    val cardOptions: SeedlingCardOptions? = null
)
