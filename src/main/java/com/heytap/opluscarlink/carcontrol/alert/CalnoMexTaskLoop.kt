package com.heytap.opluscarlink.carcontrol.alert

// Runs the queued tasks one after another, forever.
internal suspend fun executeCalnoMexTasks() {
    while (true) {
        // A closed channel or a throwing task ends the loop by exception.
        CalnoMexManager.taskChannel.receive().also { calnoMexTask ->
            calnoMexTask.execute()
        }
    }
}
