/*
 * Creates a new TORDERENSkillConfigRepositoryImpl from the application context each time it is
 * invoked; nothing is cached here.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import com.oplus.carlink.data.torderen.TORDERENSkillConfigRepositoryImpl

/**
 * 懒加载获取技能配置仓库
 */
internal object SkillConfigRepositoryProvider : () -> TORDERENSkillConfigRepositoryImpl {
    override fun invoke(): TORDERENSkillConfigRepositoryImpl {
        val context = CarStatusUtils.applicationContext
        return TORDERENSkillConfigRepositoryImpl(context)
    }
}
