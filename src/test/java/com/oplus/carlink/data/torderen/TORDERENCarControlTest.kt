/*
 * Runs one remote skill end to end: a key is added to the installed digital key service, its skill
 * list is saved and attached to the control session, then TORDERENCarControl sends an instruction
 * and the test waits for the message listener. The car id is the hex form of the key bytes, and
 * that one id ties together the session, the saved configs and the instruction. The outcome
 * arrives asynchronously, so the test advances the main looper in 50 ms steps until a message
 * appears.
 */
package com.oplus.carlink.data.torderen

import android.os.Looper
import app.CarStatusUtils
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.cardigitalkey.TorderenDigitalKeyService
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TORDERENCarControlTest {
    @Test
    fun aRemoteSkillIsSentThroughTheDigitalKeyServiceAndReportedToTheListener() {
        val app = RuntimeEnvironment.getApplication()
        CarStatusUtils.applicationContext = app
        DigitalKeyServices.install(app)
        val keyId = byteArrayOf(0x0A, 0x0B)
        // bytesToHex turns the key bytes into the car id used for the configs, the session and the
        // instruction.
        val carId = keyId.bytesToHex()
        // A key with vehicle model M1 and one remote function named "window", the same name the
        // skill config carries.
        TorderenDigitalKeyService.addKey(keyId, """{"vehicleModel":"M1"}""", "window")
        val skills = listOf(TORDERENSkillConfig("WINDOW", "Windows", "", "window", null, null))
        // Stores the skills under this car id; the session below is given the same list.
        runBlocking { TORDERENSkillConfigRepositoryImpl(app).saveSkillConfigs(carId, skills) }
        // As the car list does when it loads the car (TORDERENCarInfoRepository).
        TORDERENControlSessionManager.getOrCreateSession(carId).skillConfigs = skills

        val messages = CopyOnWriteArrayList<ControlMessage>()
        val control = TORDERENCarControl(app, "3")
        control.setMessageListener { messages.add(it) }
        // sendInstruction returns the task; the control's outcome comes later through the
        // listener.
        val task = runBlocking { control.sendInstruction(ControlInstruction(carId, "WINDOW", "OPEN"), null) }
        var rounds = 0
        // Up to 400 rounds of 50 ms looper time until the first message arrives; single() below
        // fails if more than one came.
        while (messages.isEmpty() && rounds++ < 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // The task id starts with "torderen_", the instruction and the action, followed by more
        // text.
        assertTrue(task.taskId.startsWith("torderen_WINDOW_OPEN_"))
        // Code 1 is a control that succeeded, here over the remote (not Bluetooth) path.
        assertEquals(1, messages.single().code)
        assertTrue((messages.single().data as String).contains("\"remote\""))
    }
}
