/*
 * Holds the state of the skill sorting page: the car's original skill order, the current order and
 * selectedInstruction, plus LiveData for the visible list, the reset button and edit mode.
 * initSkillFeatures must run after selectedInstruction is set, to load the original order from
 * CarSkillSortRepository. checkResetEnabled compares against that order and resetSortList sorts by
 * it. updateCarSkillSort records a new order and saves it on ioDispatcher.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.carcontrol.export.CarSkillSortRepository
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.singleevent.SingleLiveEvent

class CarSkillViewModel(
    ctx: Application,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel(ctx) {

    /**
     * Stays null until initSkillFeatures runs. While it is null, checkResetEnabled compares
     * against an empty list, and resetSortList ranks every bean equally, leaving the order
     * unchanged.
     */
    var originalInstructions: List<String>? = null
    var currentInstructions: List<String>? = null

    var selectedInstruction: String? = null

    // 可用的技能列表liveData
    val skillBeansLiveData = MutableLiveData<List<CarSkillBean>>()

    // 重置按钮状态
    val resetEnabledLiveData = SingleLiveEvent<Boolean>()

    val editModeLiveData = SingleLiveEvent<Boolean>()

    /**
     * Keeps only the original instructions that are still in the given list, in their original
     * order, then compares that with the given order. For example, original [a,b,c] with current
     * [c,a] filters to [a,c], which differs, so reset is enabled. Current [a,c] matches and
     * disables it.
     */
    fun checkResetEnabled(totalAvailableSkillBeanList: List<CarSkillBean>) {

        val curAvailableAllInstructions = mutableListOf<String>()
        val orignalAllInstructions = mutableListOf<String>()

        totalAvailableSkillBeanList.forEach {
            curAvailableAllInstructions.add(it.instruction)
        }

        originalInstructions?.let {
            it.forEach { ins ->
                if (curAvailableAllInstructions.contains(ins)) {
                    orignalAllInstructions.add(ins)
                }
            }
        }
        // 当前可用指令顺序与原始顺序不一致时，重置按钮可用
        val resetEnabled = curAvailableAllInstructions != orignalAllInstructions
        // postValue delivers the value on the main thread, so this method can be called from any
        // thread.
        resetEnabledLiveData.postValue(resetEnabled)

        LogUtils2.logDebugLong("CarSkillViewModel", "isResetButtonEnabled:$resetEnabled")
        LogUtils2.logDebugLong("CarSkillViewModel", "curAvailableAllInstructions:$curAvailableAllInstructions")
        LogUtils2.logDebugLong("CarSkillViewModel", "orignalAllInstructions:$orignalAllInstructions")
    }

    fun resetSortList(totalSkillBeans: List<CarSkillBean>) {
        // The sort runs on ioDispatcher and the result is posted to skillBeansLiveData, so
        // observers see the new order after this call returns.
        viewModelScope.launch(ioDispatcher) {
            // 按原始指令顺序重新排序
            val orderMap = LinkedHashMap<String, Int>()
            // Maps each instruction to its index in the original list; if an instruction appears
            // twice, it keeps the later index.
            originalInstructions?.forEachIndexed { index, instruction ->
                orderMap[instruction] = index
            }
            // sortedWith returns a new list and is stable, so beans missing from orderMap, which
            // all share the same rank, keep their relative order at the end.
            skillBeansLiveData.postValue(
                totalSkillBeans.sortedWith(SkillOrderComparator<CarSkillBean>(orderMap, this@CarSkillViewModel))
            )
        }
    }

    /**
     * Takes the car's original skill order from the sort repository, keyed by the car id held in
     * selectedInstruction, and the order the page opens with.
     */
    fun initSkillFeatures(skillBeans: List<CarSkillBean>) {
        // With no id set, this returns and leaves both lists as they were.
        val carId = selectedInstruction ?: return
        originalInstructions = CarSkillSortRepository.getInstance().getOriginalList(carId)
        currentInstructions = skillBeans.map { it.instruction }
    }

    /**
     * Saves the current order of all skills for the car, as the sort repository keeps it.
     */
    fun updateCarSkillSort(skillBeans: List<CarSkillBean>) {
        // currentInstructions changes at once, and the save to the repository finishes later on
        // ioDispatcher.
        val carId = selectedInstruction ?: return
        val sortList = skillBeans.map { it.instruction }
        currentInstructions = sortList
        viewModelScope.launch(ioDispatcher) {
            CarSkillSortRepository.getInstance().saveSortedAllInstructions(carId, sortList)
        }
    }

}
