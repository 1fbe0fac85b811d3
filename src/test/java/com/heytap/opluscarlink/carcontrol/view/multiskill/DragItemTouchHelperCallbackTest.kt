package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DragItemTouchHelperCallbackTest {

    @Test
    fun dragMovesTheSkillInTheEditedOrderAndReportsTheMove() {
        val context = android.view.ContextThemeWrapper(
            ApplicationProvider.getApplicationContext(), R.style.Theme_COUI
        )
        val adapter = CarSkillAdapter(context, {}, null)
        adapter.skillBeans = mutableListOf(
            CarSkillBean("Lock", "lock", null),
            CarSkillBean("Unlock", "unlock", null),
            CarSkillBean("Horn", "horn", null)
        )
        val list = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 4)
            this.adapter = adapter
            measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
            )
            layout(0, 0, 1080, 1920)
        }
        val moves = mutableListOf<Pair<Int, Int>>()
        val callback = DragItemTouchHelperCallback(adapter) { from, to -> moves += from to to }
        val first = list.findViewHolderForAdapterPosition(0)!!
        val last = list.findViewHolderForAdapterPosition(2)!!

        assertEquals(true, callback.onMove(list, first, last))
        callback.onMoved(list, first, 0, last, 2, 0, 0)

        assertEquals(listOf("unlock", "horn", "lock"), adapter.skillBeans.map { it.instruction })
        assertEquals(listOf(0 to 2), moves)
    }
}
