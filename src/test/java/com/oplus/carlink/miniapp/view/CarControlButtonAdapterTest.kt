package com.oplus.carlink.miniapp.view

import bean.ButtonItem
import com.oplus.carlink.domain.entity.export.ExportInstruction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarControlButtonAdapterTest {

    private fun button(name: String, selected: Boolean) =
        ButtonItem("", selected, false, true, false, ExportInstruction(name, 0, 0, name, "SWITCH", null, null))

    /** A button added in front of one that was switched on: the switched button still animates, at its new place. */
    @Test
    fun aButtonAddedInFrontKeepsTheSwitchedButtonsAnimation() {
        val adapter = CarControlButtonAdapter()
        adapter.updateItems(listOf(button("door", false)))

        adapter.updateItems(listOf(button("window", false), button("door", true)))

        assertEquals(listOf(1), adapter.changedPositions)
    }
}
