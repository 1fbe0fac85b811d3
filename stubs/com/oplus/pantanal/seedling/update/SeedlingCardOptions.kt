// Stand-in for the seedling (fluid card) SDK's card options (com.oplus.pantanal.seedling.update.SeedlingCardOptions).
package com.oplus.pantanal.seedling.update

import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import org.json.JSONObject

data class SeedlingCardOptions(
    val declaredComponent: String? = null,
    val pageData: JSONObject? = null,
    val isCache: Boolean = false,
    val isQueue: Boolean = false,
    val forceUpdate: Boolean = false,
    val priority: Int = 0,
    val grade: Int? = null,
    val hasHeader: Boolean? = null,
    val needCollapse: Boolean? = null,
    val cancelPanelActionConfig: CancelPanelActionConfigEnum? = null,
    val supportedHosts: Map<SeedlingHostEnum, Boolean>? = null,
    val cardVisibility: Map<SeedlingHostEnum, Boolean>? = null
)
