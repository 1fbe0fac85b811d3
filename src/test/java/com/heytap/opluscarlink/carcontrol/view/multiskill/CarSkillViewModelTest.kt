package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.export.CarSkillSortRepository
import com.oplus.carlink.domain.utils.SpUtils
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarSkillViewModelTest {

    private fun skills(vararg ids: String) = ids.map { CarSkillBean(name = it, instruction = it, iconUrl = null) }

    @Test
    fun editedOrderIsSavedAndResetFollowsTheOriginalOrder() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CarStatusUtils.applicationContext = app
        SpUtils.putString(app, "sp_skill_sort", "carSkillOriginal_car-7", "[\"lock\",\"unlock\",\"trunk\"]")
        val viewModel = CarSkillViewModel(app, Dispatchers.Unconfined)
        viewModel.selectedInstruction = "car-7"
        viewModel.initSkillFeatures(skills("lock", "unlock", "trunk"))

        viewModel.updateCarSkillSort(skills("trunk", "lock", "unlock"))
        assertEquals(listOf("trunk", "lock", "unlock"), CarSkillSortRepository.getInstance().getSortedAllInstructions("car-7"))
        assertEquals(
            "[\"trunk\",\"lock\",\"unlock\"]",
            SpUtils.getString(app, "sp_skill_sort", "carAllSkillSort_car-7", null)
        )

        viewModel.checkResetEnabled(skills("trunk", "lock", "unlock"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, viewModel.resetEnabledLiveData.value)
        viewModel.checkResetEnabled(skills("lock", "trunk"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, viewModel.resetEnabledLiveData.value)
    }
}
