/*
 * Shows the rke_connect_success toast when the observed animation ends; start, cancel and repeat
 * events do nothing.
 */
package com.oplus.carlink.miniapp.view

import android.animation.Animator
import app.CarStatusUtils
import com.heytap.opluscarlink.R

// RKE 连接成功监听器
class ConnectSuccessListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        CarStatusUtils.showToastResId(R.string.rke_connect_success)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
