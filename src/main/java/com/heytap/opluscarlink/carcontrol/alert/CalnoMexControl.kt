package com.heytap.opluscarlink.carcontrol.alert

import com.google.gson.Gson
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMexEvent
import com.oplus.carlink.domain.entity.calnomex.UpdateSeedlingCardEvent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * 车联平管理SDK：信息管理管理
 */
class CalnoMexControl {

    /** 外部监听者监听告警事件 */
    val alertListeners: MutableList<(CalnoMexEvent) -> Unit> = mutableListOf()

    /**
     * Copy-on-write, so SeedlingCardCallback can iterate without taking lock.
     */
    val seedlingCardListeners: CopyOnWriteArrayList<(UpdateSeedlingCardEvent) -> Unit> = CopyOnWriteArrayList<(UpdateSeedlingCardEvent) -> Unit>()

    /** 添加安全锁 防止并发访问 */
    val lock = ReentrantReadWriteLock()

    /**
     * One Gson instance, shared by both handlers through getGson.
     */
    private val gson: Gson = Gson()

    /** 注册车联平告警监听事件*/
    init {
        // Handlers receive this instance, so registration runs in the constructor. Each new
        // CalnoMexControl registers again under the same method names.
        CarControlManager.getInstance().register(
            "CalnoMexManager.notifyCalnoMexEvent",
            CalnoMexEventCallback(this) // 传参
        )

        CarControlManager.getInstance().register(
            "CalnoMexManager.notifyUpdateSeedlingCard",
            SeedlingCardCallback(this) // 传参
        )
    }

    fun getGson(): Gson {
        return gson
    }
}
