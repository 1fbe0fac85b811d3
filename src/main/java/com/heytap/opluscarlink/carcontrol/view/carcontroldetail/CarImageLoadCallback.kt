package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.oplus.carlink.domain.utils.LogUtils2
import app.view.b_2

/**
 * One instance serves one image view and URL; imageView and errorView are compared with the
 * presenter's door views to choose the door animation.
 */
class CarImageLoadCallback(
    val placeholderView: AppCompatImageView,
    val presenter: DetailCarControlPresenter,
    val imageUrl: String,
    val errorView: AppCompatImageView,
    val imageView: AppCompatImageView
): b_2 {

    // Load started: show the default car view and run the loading animation.
    override fun b(drawable: Drawable?) {
        placeholderView.visibility = View.INVISIBLE
        presenter.defaultCarView.visibility = View.VISIBLE
        presenter.isLoading.start()
    }

    // Load succeeded: show the loaded image and hide the default car view.
    override fun e(result: Drawable) {
        imageView.visibility = View.VISIBLE
        presenter.defaultCarView.visibility = View.GONE
        presenter.isLoading.cancel()
        imageView.setImageDrawable(result)
        with(presenter.dataBinding.carControl) {
            // Both flags are overwritten, not just raised, so a load into a non-door view clears
            // both door animations.
            isLeftAnim.set(imageView == presenter.leftDoorIv)
            isRightAnim.set(imageView == presenter.rightDoorIv)
        }
    }

    // Load failed: fall back to the default car view.
    override fun f(drawable: Drawable?) {
        LogUtils2.logDebug("carImageLoad onError $imageUrl")
        presenter.isLoading.cancel()
        // On failure the target view is hidden so the default car view shows instead.
        errorView.visibility = View.INVISIBLE
        presenter.defaultCarView.visibility = View.VISIBLE
        with(presenter.dataBinding.carControl) {
            isLeftAnim.set(errorView == presenter.leftDoorIv)
            isRightAnim.set(errorView == presenter.rightDoorIv)
        }
    }


}
