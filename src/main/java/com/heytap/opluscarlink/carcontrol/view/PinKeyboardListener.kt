package com.heytap.opluscarlink.carcontrol.view

import com.garberex.appcompat.lockview.COUINumericKeyboard

/**
 * The security-code keyboard of [VerifyActivity]: digits go into the activity's input buffer and
 * the lock view, the right key deletes the last one, and a full code is submitted to the view model.
 */
class PinKeyboardListener(private val activity: VerifyActivity) : COUINumericKeyboard.OnClickItemListener {

    override fun onClickNumber(number: Int) {
        if (activity.inputBuffer.size >= activity.securityCodeLength) {
            return
        }
        activity.simpleLock.setOneCode(number)
        activity.inputBuffer.addLast(number.toString())
        if (activity.inputBuffer.size == activity.securityCodeLength) {
            activity.keyboardView.isEnabled = false
            activity.simpleLock.isEnabled = false
            activity.viewModel.verifyOk(activity.inputBuffer.joinToString(""), activity.companyId)
        }
    }

    override fun onClickLeft() {
    }

    override fun onClickRight() {
        activity.simpleLock.setDeleteLast(true)
        if (activity.inputBuffer.isNotEmpty()) {
            activity.inputBuffer.removeLast()
        }
    }
}
