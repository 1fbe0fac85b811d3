package com.heytap.opluscarlink.carcontrol.view.multiskill

class SkillOrderComparator<T>(
    private val orderMap: Map<String, Int>,
    private val viewModel: CarSkillViewModel
) : Comparator<T> {


    /**
     * Every bean compared is mutated so that its isQuickFeatures becomes false. Unknown instructions
     * take the original list's size as their rank, which sorts them last. For example, with
     * original [a,b,c], d gets rank 3.
     */
    override fun compare(o1: T?, o2: T?): Int {
        val cardA = (o1 as CarSkillBean).apply {
            isQuickFeatures = false
        }
        val cardB = (o2 as CarSkillBean).apply {
            isQuickFeatures = false
        }

        // 不在原始列表中的技能排在末尾
        return compareValues(
            (orderMap[cardA.instruction] ?: viewModel.originalInstructions?.size),
            (orderMap[cardB.instruction] ?: viewModel.originalInstructions?.size)
        )
    }
}
