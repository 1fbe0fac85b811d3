package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.utils.LogUtils2

/**打开第三方app的提示弹窗*/
class OpenCarAppDialogHelper(ctx: Context, companyInfo: CompanyInfo) {

    val context: Context = ctx
    val companyInfo: CompanyInfo = companyInfo

    /**
     * dialog is built by buildDialog. alertDialog is the shown instance, which is returned again
     * while visible.
     */
    var dialog: x2.e_2? = null
    var alertDialog: androidx.appcompat.app.f_2? = null
    var onCancel: (() -> Unit)? = null
    var onConfirm: (() -> Unit)? = null

    /**
     * 创建AlertDialog
     * @param content
     */
    fun buildDialog(content: String) {
        // buildDialog must run before showDialog, otherwise showDialog shows nothing and returns
        // null.
        dialog =
            x2.e_2(this.context, R.style.COUIAlertDialog_Custom).apply {
                r(content)
                g(
                    true, AnimLevel.ULTRA_LOW_END
                )
                E = companyInfo.appName
                // The app icon stands in until the company image loads and replaces it.
                D = toCircleBitmap(
                    this@OpenCarAppDialogHelper.context.getDrawable(R.drawable.ic_carlink)!!
                )
                o(R.string.download_app,
                    DismissListener(2, this@OpenCarAppDialogHelper)
                )

                setOnDismissListener(DialogDismissListener(3, this@OpenCarAppDialogHelper))
                k(
                    R.string.cancel, CancelClickListener()
                )
            }

        // The image is loaded only when companyImg is non-null. The target writes into the dialog
        // built above.
        companyInfo.companyImg?.run {
            LogUtils2.d("OpenCarAppDialog", "Glide:$this")
            val glideContext = this@OpenCarAppDialogHelper.context
            val requestBuilder = com.bumptech.glide.b_2.b(glideContext).c(glideContext)
                .l(Drawable::class.java).G(this)
            requestBuilder.F(CompanyImageTarget(this@OpenCarAppDialogHelper), requestBuilder)
        }

    }


    /**
     * A non-bitmap drawable is first drawn at its intrinsic size. createBitmap throws when that
     * width or height is zero or negative.
     */
    fun toCircleBitmap(drawable: Drawable): a0.d_2 {
        val circleSize = a6.l_2.b(context, 68f)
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


        // Scaling to a square stretches non-square images rather than cropping them.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, circleSize, circleSize, true)
        return a0.d_2(context.resources, scaledBitmap).apply {
            //设置圆角
            val radius = a6.l_2.b(this@OpenCarAppDialogHelper.context, 16).toFloat()
            val roundCorner = radius
            if (g != roundCorner) {
                if (roundCorner > 0.05f) {
                    d.shader = e
                } else {
                    d.shader = null
                }
                g = roundCorner
                invalidateSelf()
            }
            d.isAntiAlias = true

            invalidateSelf()
        }
    }


    /**显示提示弹窗*/
    fun showDialog(onCancel: (() -> Unit)?, onConfirm: (() -> Unit)?): androidx.appcompat.app.f_2? {
        // A dialog already showing is returned as is, and the new callbacks are not stored.
        if (alertDialog?.isShowing == true) {
            return alertDialog
        }
        this.onCancel = onCancel
        this.onConfirm = onConfirm
        alertDialog = dialog?.show()
        // Touching outside the dialog does not close it.
        alertDialog?.setCanceledOnTouchOutside(false)
        return alertDialog
    }
}
