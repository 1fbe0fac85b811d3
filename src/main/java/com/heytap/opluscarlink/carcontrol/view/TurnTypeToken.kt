package com.heytap.opluscarlink.carcontrol.view

import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.calnomex.CalnoMex

// 可以解析turn.
class TurnTypeToken : TypeToken<MutableList<out CalnoMex>>() {
}
