/*
 * Builds a custom alert dialog asking the user to open the car maker's app to bind, showing that
 * app's name and a resized icon. needUpdate chooses between two builder setups. One adds an update
 * tip and an update-and-open button handled by MultiActionClickListener2. The other has a plain
 * open button handled by DialogClickListener. Both have a cancel button with no listener. The
 * builder is created during construction, so the icon lookup and scaling run then.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.oplus.carlink.domain.utils.LogUtils2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.rke.view.DialogClickListener
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.oplus.carlink.domain.entity.control.CompanyInfo
import dialog.CoUIAlertDialogBuilder
import functions.Action

class OpenCarAppDialogBuilder(ctx: BaseActivity, val companyInfo: CompanyInfo, needUpdate: Boolean, val onConfirm: Action?) {
    /**
     * context must stay declared above dialogBuilder. Property initializers run in order, and
     * getResizeDrawable reads context while dialogBuilder is being built; placed below, it would
     * still be unset at that point.
     */
    val context: Context = ctx
    var dialog: androidx.appcompat.app.AlertDialog? = null
    val dialogBuilder: CoUIAlertDialogBuilder =
        if (needUpdate) {
            CoUIAlertDialogBuilder(ctx, R.style.COUIAlertDialog_Custom).apply {
                setMessage(ctx.getString(R.string.open_car_app_to_bind, companyInfo.appName))
                setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                appName = companyInfo.appName
                appIcon = getAppIcon(ctx, companyInfo)
                needUpdateTip = ctx.getString(R.string.app_need_update)
                setPositiveButton(R.string.update_and_open, MultiActionClickListener2(2, this@OpenCarAppDialogBuilder))
                setNegativeButton(R.string.cancel, null)
            }
        } else {
            CoUIAlertDialogBuilder(ctx, R.style.COUIAlertDialog_Custom).apply {
                setMessage(ctx.getString(R.string.open_car_app_to_bind, companyInfo.appName))
                setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                appName = companyInfo.appName
                appIcon = getAppIcon(ctx, companyInfo)
                setPositiveButton(
                    R.string.open,
                    DialogClickListener(3, this@OpenCarAppDialogBuilder)
                )
                setNegativeButton(R.string.cancel, null)
            }
        }

    private fun getAppIcon(ctx: Context, companyInfo: CompanyInfo): Drawable? {
        var drawable: Drawable? = null
        // Any lookup failure, such as a package that is not installed, is logged and yields a null
        // icon instead of failing dialog construction.
        try {
            val iconDrawable = ctx.packageManager?.getApplicationIcon(companyInfo.thirdpartyPkg ?: "")
            if (iconDrawable != null) {
                drawable = getResizeDrawable(iconDrawable)
            }
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "error: " + e.message)
        }
        return drawable
    }

    fun getResizeDrawable(drawable: Drawable): Drawable? {
        return try {
            // Scales to a square whose side is the dimension's pixel size; on any failure the
            // original, unscaled drawable is returned.
            var width = context.resources.getDimensionPixelSize(R.dimen.dialog_company_icon_width)
            var bitmap = Bitmap.createScaledBitmap(drawable.toBitmap(), width, width, true)
            BitmapDrawable(context.resources, bitmap)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "getResizeDrawable:" + e.message)
            drawable
        }
    }

    companion object {
        private val TAG: String = "OpenCarAppDialog"

        @JvmStatic
        fun Drawable.toBitmap(): Bitmap {
            // A BitmapDrawable hands back its own bitmap. Other drawables are drawn onto a new
            // ARGB_8888 bitmap of their intrinsic size. A drawable with no intrinsic size reports
            // -1, which makes createBitmap throw; getResizeDrawable's catch then absorbs this.
            if (this is BitmapDrawable) return this.bitmap
            val bitmap = Bitmap.createBitmap(
                intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            setBounds(0, 0, canvas.width, canvas.height)
            draw(canvas)
            return bitmap
        }
    }
}
