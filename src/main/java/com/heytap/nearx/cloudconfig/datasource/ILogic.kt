/*
 * Combines stat and exception handling with a factory that creates a TaskStat for each
 * UpdateConfigItem.
 */
package com.heytap.nearx.cloudconfig.datasource

import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.api.StatHandler
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.stat.TaskStat

interface ILogic : StatHandler, ExceptionHandler {
    fun newStat(item: UpdateConfigItem): TaskStat
}
