/*
 * Checks that TORDERENSkillConfigRepositoryImpl keeps skill lists apart per car id. Two ids are
 * saved, one is read back with its control configs and then deleted without touching the other.
 * The whole test runs inside runBlocking because the repository functions suspend.
 */
package com.oplus.carlink.data.torderen

import com.oplus.carlink.domain.entity.control.ControlOperationConfig
import com.oplus.carlink.domain.entity.control.ControlOperationGroupConfig
import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TORDERENSkillConfigRepositoryImplTest {
    @Test
    fun savesAKeysSkillsAndReadsThemBackWithTheirControlConfigs() = runBlocking {
        val repository = TORDERENSkillConfigRepositoryImpl(RuntimeEnvironment.getApplication())
        // A remote config with two operations; reading it back must give an equal value, so both
        // operations survive storage and the null Bluetooth config stays null.
        val remote = ControlOperationGroupConfig(ControlOperationConfig("1", "open"), ControlOperationConfig("0", "close"))
        repository.saveSkillConfigs("VIN1", listOf(
            TORDERENSkillConfig("door", "Doors", "5", "lock", remote, null),
        ))
        // A second car id, so the delete below can be shown to act on one id only.
        repository.saveSkillConfigs("VIN2", listOf(TORDERENSkillConfig("trunk", "Trunk", "7", "trunk", null, null)))

        val skills = repository.getSkillConfigs("VIN1")
        assertEquals(listOf("door"), skills.map { it.instruction })
        assertEquals(remote, skills[0].remoteControlConfig)
        assertNull(skills[0].bluetoothControlConfig)

        // After the delete, VIN1 reads back as an empty list rather than failing, while VIN2 keeps
        // its skill.
        repository.deleteSkillConfigs("VIN1")
        assertEquals(0, repository.getSkillConfigs("VIN1").size)
        assertEquals(listOf("trunk"), repository.getSkillConfigs("VIN2").map { it.instruction })
    }
}
