/*
 * run returns at once and emits nothing to the collector.
 */
package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.flow.FlowCollector

class UserAuthenticationStatusFlow {

    suspend fun run(collector: FlowCollector<Int>) {
        // 不发送任何值
    }
}
