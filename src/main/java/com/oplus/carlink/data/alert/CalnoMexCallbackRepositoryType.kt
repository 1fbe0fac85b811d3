/*
 * Names the two kinds of reminder-callback repository: cloud and local test.
 */
package com.oplus.carlink.data.alert

enum class CalnoMexCallbackRepositoryType {
    CLOUD,
    LOCAL_TEST,
}
