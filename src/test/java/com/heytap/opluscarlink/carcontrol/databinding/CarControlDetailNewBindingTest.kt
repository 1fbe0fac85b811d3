/*
 * Checks the car_control_detail_new binding. After bindViewModel with a CarStatusInfoHolder, the
 * toolbar title follows the holder's carNickName, including a change made after binding. The title
 * is read right after each set, so the update must happen synchronously. The test also checks the
 * ids of the views used for the status row and the click targets.
 */
package com.heytap.opluscarlink.carcontrol.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import holder.CarStatusInfoHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarControlDetailNewBindingTest {

    @Test
    fun detailPageBindingFollowsTheCarNameAndHoldsTheViewsThePresenterReads() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_COUI)
        val binding: CarControlDetailNewBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.car_control_detail_new, FrameLayout(context), false
        )
        val holder = CarStatusInfoHolder()
        holder.carNickName.set("My car")
        binding.bindViewModel(holder)
        assertEquals("My car", binding.toolbar.title.toString())
        holder.carNickName.set("Work car")
        assertEquals("Work car", binding.toolbar.title.toString())

        // The status row the presenter fills, and the views whose clicks it handles.
        assertNotNull(binding.detailContent.root.findViewById(R.id.top_abnormal_iv_icon))
        // Confirms that coverImage and headerLayout carry the ids car_image and
        // car_status_refresh_layout.
        assertEquals(R.id.car_image, binding.coverImage.id)
        assertEquals(R.id.car_status_refresh_layout, binding.headerLayout.id)
    }
}
