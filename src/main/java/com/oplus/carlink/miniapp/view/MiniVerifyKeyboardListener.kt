/*
 * Handles key presses on the verify activity's numeric keyboard. Each digit is written to
 * simpleLock and pushed onto the front of pressedKeys. When the entry fills, the keyboard is
 * disabled and the joined code is sent to verifyOk. The left key clears everything and cancels
 * verification. The right key deletes one digit and restores the hint state once no digits remain.
 */
package com.oplus.carlink.miniapp.view

import com.garberex.appcompat.lockview.COUINumericKeyboard

/**
 * 键盘监听器类
 */
class MiniVerifyKeyboardListener(private val activity: MiniVerifyActivity) :
    COUINumericKeyboard.OnClickItemListener {
    /**
     * 点击数字
     * @param number 数字编号
     */
    override fun onClickNumber(number: Int) {
        // 限制键盘输入长度
        if (activity.simpleLock.mCodeNumber >= activity.securityCodeLength - 1) {
            // Ignore the press once mCodeNumber has reached securityCodeLength - 1, so no digit is
            // added past a full code.
            return
        }
        // 添加数字到安全码中
        activity.simpleLock.setOneCode(number)
        activity.setHintTextVisible(false)
        activity.setSimpleLockVisible(true)
        activity.keyboardView.setRightStyle(activity.deleteStyle)
        // The newest digit goes to the front, so pressedKeys holds digits newest first, and the
        // right key removes from this same end.
        activity.pressedKeys.addFirst(number.toString())
        // 判断是否输入长度够了
        if (activity.simpleLock.mCodeNumber == activity.securityCodeLength - 1 && activity.pressedKeys.isNotEmpty()) {
            // 禁用键盘
            activity.keyboardView.isEnabled = false
            // 拼接密码
            val stringBuffer = StringBuffer()
            // take keeps the newest securityCodeLength keys, and reversing restores typing order.
            // For example, typing 1, 2, 3, 4 gives the deque 4, 3, 2, 1, the buffer "4321" and the
            // password "1234".
            activity.pressedKeys.take(activity.securityCodeLength).forEach {
                stringBuffer.append(it)
            }
            val password = stringBuffer.reverse().toString()
            // 发送验证
            activity.viewModel.verifyOk(password, activity.companyId)
        }
    }

    /**
     * 点击左键
     */
    override fun onClickLeft() {
        // 获取验证码
        activity.simpleLock.setClearAll(true)
        // Clear both the lock display and the recorded keys so they stay in step before the cancel
        // is sent.
        activity.pressedKeys.clear()
        activity.viewModel.verifyUserCancel(activity.companyId, false)
    }

    /**
     * 点击右键删除
     */
    override fun onClickRight() {
        // The lock display is told to delete even when no keys are recorded.
        activity.simpleLock.setDeleteLast(true)
        if (activity.pressedKeys.isNotEmpty()) {
            activity.pressedKeys.removeFirst()

            // After the last recorded key is removed, the activity goes back to its hint state and
            // the right key loses its delete style.
            if (activity.pressedKeys.isEmpty()) {
                activity.setHintTextVisible(true)
                activity.setSimpleLockVisible(false)
                activity.keyboardView.setRightStyle(null)
            }
        }
    }
}
