/*
 * Builds and shows the prompt dialog for a company's app: buildDialog must run first to create the
 * builder, and showDialog then stores the two callbacks and shows it. The bundled icon and the
 * company image, which Glide loads into CompanyImageTarget, both pass through toCircleBitmap,
 * which scales them to a 68 dp square with 16 dp corners. The positive-button and dismiss
 * listeners are given this helper, whose public onConfirm and onCancel fields they can reach.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.CarStatusUtils
import com.bumptech.glide.Glide
import com.garberex.appcompat.uiutil.AnimLevel
import dialog.CoUIAlertDialogBuilder
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.utils.LogUtils2

/**打开第三方app的提示弹窗*/
class OpenCarAppDialogHelper(ctx: Context, companyInfo: CompanyInfo) {

    val context: Context = ctx
    val companyInfo: CompanyInfo = companyInfo

    /**
     * Null until buildDialog runs, and in that case showDialog shows nothing and returns null.
     */
    var dialog: CoUIAlertDialogBuilder? = null
    /**
     * Holds the dialog last shown, so a second showDialog call while it is visible returns it
     * instead of showing another.
     */
    var alertDialog: AlertDialog? = null
    var onCancel: (() -> Unit)? = null
    var onConfirm: (() -> Unit)? = null

    /**
     * 创建AlertDialog
     * @param content
     */
    fun buildDialog(content: String) {
        dialog =
            CoUIAlertDialogBuilder(this.context, R.style.COUIAlertDialog_Custom).apply {
                setDialogMessage(content)
                setBlurBackground(
                    true, AnimLevel.ULTRA_LOW_END
                )
                appName = companyInfo.appName
                // getDrawable returns a nullable type, so !! asserts that the ic_carlink resource
                // exists.
                appIcon = toCircleBitmap(
                    this@OpenCarAppDialogHelper.context.getDrawable(R.drawable.ic_carlink)!!
                )
                setPositiveButton(R.string.download_app,
                    ActivityDialogClickListener(2, this@OpenCarAppDialogHelper)
                )

                setOnDismissListener(DialogDismissListener(this@OpenCarAppDialogHelper))
                setNegativeButton(
                    R.string.cancel, null
                )
            }

        // Only a non-null companyImg starts a load, and the image arrives asynchronously, possibly
        // after showDialog.
        companyInfo.companyImg?.run {
            LogUtils2.d("OpenCarAppDialog", "Glide:$this")
            val glideContext = this@OpenCarAppDialogHelper.context
            val requestBuilder = Glide.with(glideContext)
                .`as`(Drawable::class.java).load(this)
            requestBuilder.into(CompanyImageTarget(this@OpenCarAppDialogHelper))
        }

    }


    fun toCircleBitmap(drawable: Drawable): RoundedBitmapDrawable {
        val circleSize = CarStatusUtils.dpToPx(context, 68f)
        // A BitmapDrawable's own bitmap is reused; any other drawable is drawn into a new bitmap
        // at its intrinsic size.
        val bitmap = when (drawable) {
            is BitmapDrawable -> drawable.bitmap
            else -> {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                ).apply {
                    val canvas = Canvas(this)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                }
            }
        }


        // Both sides are scaled to circleSize, so a non-square source such as 200x100 is stretched
        // to 68 dp by 68 dp.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, circleSize, circleSize, true)
        return RoundedBitmapDrawableFactory.create(context.resources, scaledBitmap).apply {
            //设置圆角
            val radius = CarStatusUtils.dpToPx(this@OpenCarAppDialogHelper.context, 16f).toFloat()
            // A 16 dp radius on a 68 dp square gives a rounded square, not a circle.
            cornerRadius = radius
            paint.isAntiAlias = true

            invalidateSelf()
        }
    }


    /**显示提示弹窗*/
    fun showDialog(onCancel: (() -> Unit)?, onConfirm: (() -> Unit)?): AlertDialog? {
        // While the dialog is visible, the earlier callbacks stay in place; they are replaced only
        // when a new dialog is shown.
        if (alertDialog?.isShowing == true) {
            return alertDialog
        }
        this.onCancel = onCancel
        this.onConfirm = onConfirm
        // dialog?.show() returns the AlertDialog now showing, or null when buildDialog never ran.
        alertDialog = dialog?.show()
        // Outside taps are ignored, so the dialog closes through its buttons or other cancel
        // paths.
        alertDialog?.setCanceledOnTouchOutside(false)
        return alertDialog
    }
}
