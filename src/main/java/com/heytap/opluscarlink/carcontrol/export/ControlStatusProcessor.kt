/*
 * Builds the exported status of a car and manages the air-conditioning capsule. It also keeps a
 * per-car table of instructions in progress, and entries leave that table after 15 seconds.
 * buildExportStatus chooses a converter by isRke and hands it executingInstructionProvider, plus
 * instStatusChangeListener in the Bluetooth case; both read the table that onControlStarted fills.
 * When the car has instructions, it reorders them by the sort order cached in
 * CarSkillSortRepository, persists an "original" order, converts again, then sets the highlight
 * bit and quick flags. onUpdateCarStatus launches a coroutine that either shows the capsule or
 * updates and then dismisses it.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import capsule.CapsuleInfo
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.ImageLoaderHelper
import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.SmartControlManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarSkillSortDeleter
import com.oplus.carlink.data.convert.BluetoothStatusConverterImpl
import com.oplus.carlink.data.convert.ServerStatusConverterImpl
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.export.ExecutingInstruction
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logError
import com.oplus.carlink.domain.utils.logInfo
import com.oplus.carlink.domain.utils.logWarning
import com.oplus.pantanal.seedling.file.FileShareHelper
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 车控状态数据处理器
 * 负责处理车控状态的处理逻辑，包括状态转换、保存原始指令顺序等功能
 */
class ControlStatusProcessor(
    private val mObserver: CarStateManager
) {

    /**
     * Outer map is keyed by carId and inner maps by instruction string. onControlStarted adds
     * entries; its 15 s timer or instStatusChangeListener removes them.
     */
    internal val executingInstructions
            = hashMapOf<String, ConcurrentHashMap<String, ExecutingInstruction>>()

    /**
     * Car ids checked by highlightHotCars on every build; a listed car gets bit 0 of its exported
     * state set.
     */
    internal val highlightedCarIds = CopyOnWriteArrayList<String>()

    internal val pendingJobs = hashMapOf<String, Job>()

    /**
     * Returns the car's live inner map, so converters see additions and removals as they happen.
     * For an unknown car it returns a new empty map that is not stored in executingInstructions.
     */
    private val executingInstructionProvider: (String) -> Map<String, ExecutingInstruction> = { carId: String ->
            executingInstructions[carId] ?: ConcurrentHashMap<String, ExecutingInstruction>()
    }

    /**
     * Passed only to the Bluetooth converter. It removes the instruction from the car's map and,
     * if an entry was there, looks up the pending ControlInstruction by its taskId, dispatches a
     * result with 0, 1 and an empty message, and cancels that instruction's job. Returns true only
     * when an entry was removed, so a repeat call for the same instruction returns false.
     */
    private val instStatusChangeListener = { carId: String, inst: String ->
        val instructionsMap =executingInstructions[carId]
        val instruction = instructionsMap?.remove(inst)
        if (instruction != null) {
            // A null taskId becomes "", so the lookup below matches only an entry stored under "".
            val taskId = instruction.taskId ?: ""
            val controlProcessor = mObserver.controlProcessor
            logInfo("ControlProcessor", "Notify control success by command taskId: $taskId")
            val controlInstruction = controlProcessor.pendingInstructions[taskId]
            if (controlInstruction != null) {
                controlProcessor.dispatchControlResult(carId, 0, 1, controlInstruction, taskId, "")
                controlProcessor.cancelJob(carId, controlInstruction.instruction)
            } else {
                logWarning("ControlProcessor", "controlInstruction is null")
            }
            true
        } else {
            false
        }
    }

    private val carSkillSortUseCase: CarSkillSortDeleter by lazy {
        CarSkillSortDeleter(
            CarSkillSortRepository.getInstance()
        )
    }

    /**
     * 指令开始执行后，15秒后将其从执行中的指令表里移除
     */
    fun onControlStarted(
        scope: CoroutineScope,
        carId: String,
        instruction: ControlInstruction,
        executingInstruction: ExecutingInstruction
    ) {
        // The new inner map is put into the outer map before the timer starts, so the timer and
        // the converters share the same map object.
        val instructionsMap = executingInstructions[carId] ?: ConcurrentHashMap()
        executingInstructions[carId] = instructionsMap
        instructionsMap[instruction.instruction] = executingInstruction
        // After 15000 ms the entry is dropped whether or not the instruction finished; the
        // isActive check skips removal if the scope was cancelled.
        scope.launch {
            delay(15000L)
            if (isActive) {
                instructionsMap.remove(instruction.instruction)
                // Drops the car from the outer map once its last entry goes; the next
                // onControlStarted creates a fresh inner map.
                if (instructionsMap.isEmpty()) {
                    executingInstructions.remove(carId)
                    logDebugLong(SELF_TAG, "Instruction map is empty, remove it.")
                }
            }
        }
    }

    /**
     * 根据车辆信息和状态构建导出的车辆状态对象
     * @param carInfo 车辆信息，包含指令列表、车辆ID等
     * @param carStatus 车辆当前状态，包含各种状态信息
     * @return 转换后的导出车辆状态对象，包含可执行指令和状态标志
     */
    fun buildExportStatus(carInfo: CarInfo?, carStatus: CarStatus?): ExportCarStatus? {
        // Either argument null yields null, and no converter or cache is touched.
        if (carInfo == null || carStatus == null) {
            logWarning(SELF_TAG, "carInfo or carStatus is null")
            return null
        }
        // 1. 根据车辆是否为RKE选择合适的状态转换器
        val carStatusConverted = if (carInfo.isRke) {
            // Only the Bluetooth converter receives the change listener; the server converter only
            // reads executing instructions.
            BluetoothStatusConverterImpl(carInfo, executingInstructionProvider, instStatusChangeListener)
        } else {
            ServerStatusConverterImpl(carInfo, executingInstructionProvider)
        }
        // 2. 执行状态转换，将内部状态转换为导出状态
        val exportStatus = carStatusConverted.toExportCarStatus(carStatus)

        // 如果车辆有指令列表，则按缓存的顺序排序
        val instList = carInfo.instructionList
        // With no instruction list, the first conversion is final and the code jumps to the return
        // at the end.
        if (!instList.isNullOrEmpty()) {
            // 3. 获取缓存的指令排序列表
            val cacheSortList = CarSkillSortRepository.getInstance().getSortedAllInstructions(carInfo.carId)
                    .toMutableList()
            // When no order is cached yet, the first conversion's availableInstructions order
            // seeds and persists it. A null exportStatus leaves this list empty and saves an empty
            // list.
            if (cacheSortList.isEmpty()) {
                // 如果没有缓存，则使用当前可执行指令列表作为默认值
                cacheSortList.addAll(
                    exportStatus?.availableInstructions.orEmpty().map {
                        it.instruction
                    }
                )
                CarSkillSortRepository.getInstance().saveSortedAllInstructions(
                    carInfo.carId,
                    cacheSortList
                )
            }

            // 4. 创建排序Map，用于快速查找指令的排序位置
            val cacheSortMap = cacheSortList.withIndex().associate { it.value to it.index }

            // If an instruction occurs twice in cacheSortList, associate keeps its later index.
            logDebugLong(
                SELF_TAG,
                "cacheSortList.size:${cacheSortList.size}," +
                        "originalList.size:${instList.size},cacheSortMap.size:${cacheSortMap.size}"
            )

            // 5. 依据排序Map重置原始指令列表的顺序
            carInfo.instructionList = instList.sortedWith(
                InstructionOrderComparator(instList, cacheSortMap)
            )

            // 6. 检查并保存原始指令顺序
            val originalList = CarSkillSortRepository.getInstance().getOriginalList(carInfo.carId)
            // The list saved as "original" is the already reordered instructionList, not the order
            // the car delivered.
            if (originalList.isEmpty()) {
                saveOriginalInstructionOrder(carInfo, carInfo.instructionList)
            } else {
                // 验证保存的原始列表是否与当前指令列表一致
                if (originalList.size != carInfo.instructionList?.size) {
                    // A size difference alone triggers a save, even if every saved id is still
                    // present.
                    saveOriginalInstructionOrder(carInfo, carInfo.instructionList)
                } else {
                    // Checks each saved id against the current list. The loop does not stop on a
                    // miss, so k missing ids cause k identical saves, and each find scans the
                    // whole list.
                    var index = 0
                    while (index < originalList.size) {
                        val targetInst = originalList.getOrNull(index)
                        val find = carInfo.instructionList?.find {
                            it.instruction == targetInst
                        }
                        if (find == null) {
                            saveOriginalInstructionOrder(carInfo, carInfo.instructionList)
                        }
                        index++
                    }
                }
            }

            // 重新使用匹配车应有的状态转换器处理
            val carStatusConverted2 =
                if (carInfo.isRke) {
                    // The second conversion reads the reordered carInfo.instructionList, so the
                    // returned availableInstructions follows the cached order; the first result
                    // only seeded the cache.
                    BluetoothStatusConverterImpl(carInfo, executingInstructionProvider, instStatusChangeListener)
                } else {
                    ServerStatusConverterImpl(carInfo, executingInstructionProvider)
                }
            val exportStatus2 = carStatusConverted2.toExportCarStatus(carStatus)
            // Highlighting runs before quick marking; a null conversion result passes through both
            // as null.
            return markQuickInstructions(exportStatus2?.let { highlightHotCars(carInfo, it) })
        }
        return markQuickInstructions(exportStatus?.let { highlightHotCars(carInfo, it) })
    }

    /**
     * 根据空调状态显示或关闭流体云
     */
    fun onUpdateCarStatus(
        scope: CoroutineScope,
        carInfo: CarInfo,
        carStatus: ExportCarStatus,
        carImagePath: String?,
        acOpened: Boolean
    ) {
        // The capsule is shown only if insideTemperature parses as an Int and acTempDuration is
        // positive. For example, "23" passes, while "23.5" throws in toInt, becomes -999 and
        // returns early. A null temperature gives null rather than -999 and is caught by
        // isNullOrEmpty.
        if (acOpened) {
            scope.launch {
                val temperature = runCatching { carStatus.insideTemperature?.toInt() }.getOrElse { -999 }
                if (carStatus.insideTemperature.isNullOrEmpty() || temperature == -999 ||
                    carStatus.acTempDuration <= 0L
                ) {
                    logError(
                        SELF_TAG,
                        "insideTemperature or acTempDuration is nullOrEmpty, just return!  Don't need to show Fluid!!"
                    )
                    return@launch
                }
                // A given image path is used directly. Otherwise the car image is saved locally
                // first and its cached icon path is read, then passed on even if null.
                if (!carImagePath.isNullOrEmpty()) {
                    showFluidCloud(carInfo, carStatus, carImagePath)
                    return@launch
                }
                // 没有车辆图片时先加载图片
                ImageLoaderHelper.saveFluidImageToLocal(listOf(carInfo))
                val imagePath = ImageLoaderHelper.getCachedImagePath(
                    carInfo.carId,
                    ImageLoaderHelper.ImageType.CAR_IMAGE_ICON.type
                )
                showFluidCloud(carInfo, carStatus, imagePath)
            }
        } else {
            // The closed-state update runs in its own coroutine because it may suspend for 5 s.
            scope.launch {
                logDebugLong(SELF_TAG, "updateAndDisMissFluidCloud: ")
                updateAndDisMissFluidCloud(carInfo.name, carStatus)
            }
        }
    }

    /**
     * 显示空调已开启的流体云
     */
    private fun showFluidCloud(carInfo: CarInfo, carStatus: ExportCarStatus, carImagePath: String?) {
        // The content line is the inside temperature followed by a localized string formatted with
        // acTempDuration.
        val insideTemperature = carStatus.insideTemperature
        val content = "\u8f66\u5185${insideTemperature}\u00b0C | " +
                CarStatusUtils.applicationContext.getString(
                    R.string.actemp_autoClosed_text,
                    carStatus.acTempDuration
                )
        val carName = carInfo.name
        // 将图片路径转为共享Uri，并授予本应用读写权限(3)、其他应用读权限(1)
        val imageUri = carImagePath?.let { path ->
            val shareFileUri = FileShareHelper.getShareFileUri(path, CarStatusUtils.applicationContext)
            val context = CarStatusUtils.applicationContext
            context.grantUriPermission(context.packageName, shareFileUri, 3)
            CarStatusUtils.applicationContext.grantUriPermission("com.android.launcher", shareFileUri, 1)
            CarStatusUtils.applicationContext.grantUriPermission("com.coloros.assistantscreen", shareFileUri, 1)
            // The Uri string becomes the capsule image; with no path it is "".
            shareFileUri.toString()
        } ?: ""
        val capsuleInfo = CapsuleInfo(
            true,
            carName,
            "\u5df2\u5f00\u7a7a\u8c03",
            "\u5df2\u5f00\u542f\u7a7a\u8c03",
            content,
            "\u5173\u95ed\u7a7a\u8c03",
            "/assets/images/acIcon.png",
            imageUri,
            carInfo.carId
        )
        // The capsule is built with true as its first argument and this car's id as its last.
        SmartControlManager.getInstance().showFluidCloud(capsuleInfo)
    }

    /**
     * 更新为空调已关闭的流体云，5秒后关闭
     */
    private suspend fun updateAndDisMissFluidCloud(carName: String, carStatus: ExportCarStatus) {
        // Reusing the current capsule's profileImageUrl keeps the opened-state image in the closed
        // state; with no current capsule it is null.
        val currentCapsule = SmartControlManager.getInstance().fluidCloudData
        val temperature = runCatching { carStatus.insideTemperature?.toInt() }.getOrElse { -999 }
        // The temperature text is left out when insideTemperature does not parse as an Int.
        val content = if (temperature != -999) "\u8f66\u5185${carStatus.insideTemperature}\u00b0C" else ""
        val capsuleInfo = CapsuleInfo(
            false,
            carName,
            "\u5df2\u5173\u7a7a\u8c03",
            "\u5df2\u5173\u95ed\u7a7a\u8c03",
            content,
            "",
            "",
            currentCapsule?.profileImageUrl,
            carStatus.carId
        )
        // Updated twice, first with false and then with true. Only a true result from the second
        // call sets showState to 1 and waits 5000 ms. Otherwise the capsule is dismissed at
        // once.
        SmartControlManager.getInstance().updateFluidCloud(capsuleInfo, false)
        if (SmartControlManager.getInstance().updateFluidCloud(capsuleInfo, true)) {
            SmartControlManager.getInstance().showState.set(1)
            delay(5000L)
        }
        SmartControlManager.getInstance().dismissFluidCloud(capsuleInfo)
    }

    /**
     * 高亮车辆的标记
     *
     * 如果当前车辆在高亮车辆列表中，则通过按位或运算设置状态的最低位，保留原有状态标志位
     *
     * @param carInfo 车辆信息对象
     * @param exportCarStatus 待处理的导出车辆状态
     * @return 处理后的导出车辆状态（可能已添加高亮标记）
     */
    private fun highlightHotCars(carInfo: CarInfo, exportCarStatus: ExportCarStatus): ExportCarStatus {
        // Mutates the passed object and returns it. For example, state 4 becomes 5, and state 5
        // stays 5.
        if (highlightedCarIds.contains(carInfo.carId)) {
            exportCarStatus.state = exportCarStatus.state or 1
        }
        
        return exportCarStatus
    }

    /**
     * 标记快捷指令的quickFlag字段
     * 将可用指令列表中的前4个指令标记为快捷指令（quickFlag = true）
     * 其余指令标记为非快捷指令（quickFlag = false）
     */
    private fun markQuickInstructions(exportCarStatus: ExportCarStatus?): ExportCarStatus? {
        // Null or empty input is returned unchanged, so no flags are touched.
        if (exportCarStatus == null || exportCarStatus.availableInstructions.isEmpty()) {
            return exportCarStatus
        }

        // 将前4个指令标记为快捷指令，其余标记为非快捷指令
        exportCarStatus.availableInstructions.forEachIndexed { index, controlInstructionUiWrapper ->
            controlInstructionUiWrapper.quickFlag = index < 4
        }

        // Flags are set on the wrapper objects in place; with six instructions, indices 0 to 3 are
        // quick and 4 and 5 are not.
        return exportCarStatus
    }


    /**
     * 指令排序比较器
     * 按照预设的Map顺序对指令列表进行排序，不在Map中的指令排在最后
     */
    class InstructionOrderComparator(
        private val instructList:  List<CarInfo.Instruction>,
        private val orderMap: Map<String, Int>
    ) : Comparator<CarInfo.Instruction> {

        /**
         * Instructions missing from orderMap get instructList.size as their index. Example:
         * orderMap {b:0, a:1} and list [a, c, b] give a=1, c=3, b=0, so sortedWith returns [b, a,
         * c]. Because sortedWith is stable, missing instructions keep their relative order.
         */
        override fun compare(o1: CarInfo.Instruction, o2: CarInfo.Instruction): Int {
            val index1 = orderMap[o1.instruction] ?: instructList.size
            val index2 = orderMap[o2.instruction] ?: instructList.size
            return compareValues(index1, index2)
        }
    }

    /**
     * 保存原始指令顺序到缓存
     * @param carInfo 车辆信息，包含车辆ID
     * @param originalList 原始指令列表，需要保存顺序的指令列表
     */
    private fun saveOriginalInstructionOrder(
        carInfo: CarInfo,
        originalList: List<CarInfo.Instruction>?
    ) {
        // 检查原始指令列表是否为空
        if (originalList.isNullOrEmpty()) {
            // Nothing is written for a null or empty list, so any earlier saved order stays.
            return
        }

        // 保存指令顺序到仓库缓存和SP
        val repository = CarSkillSortRepository.getInstance()
        val carId = carInfo.carId
        val instructions = originalList.map { it.instruction }
        // The repository's in-memory cache is updated directly, so getOriginalList sees the new
        // order without reading preferences.
        repository.originalListCacheMap[carId] = instructions
        // Stored as a JSON array of instruction strings, for example ["a","b"], in preferences
        // file "sp_skill_sort" under "carSkillOriginal_" plus the carId.
        val json = Gson().toJson(instructions)
        logDebugLong("CarSkillSortRepository", "saveOriginalList:$json")
        if (json.isNotEmpty()) {
            SpUtils.putString(CarStatusUtils.applicationContext, "sp_skill_sort", "carSkillOriginal_$carId", json)
        } else {
            SpUtils.remove(CarStatusUtils.applicationContext, "sp_skill_sort", "carSkillOriginal_$carId")
        }
    }

    companion object {
        private const val SELF_TAG = "ControlStatusProcessor"
    }
}
