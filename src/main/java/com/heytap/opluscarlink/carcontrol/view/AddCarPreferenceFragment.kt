/*
 * Shows the car companies a user can add, split into companies whose third-party app is installed
 * and those whose app is not. On each resume, if the statement is accepted and the user is logged
 * in, the activity-scoped CompanyInfoViewModel is asked to load the list. The observer set up in
 * onViewCreated filters, dedups, sorts and splits that list, refills the two shared company lists
 * and rebuilds one or both preference categories through updatePreferenceCategory. That method
 * first shows a default icon on each entry, then after the next frame loads each logo through
 * Glide with RoundedStrokeTransformation. All coroutines run in one Main-thread scope that
 * onDestroy cancels.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import app.clientid.ClientIdHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.heytap.opluscarlink.carcontrol.viewmodel.BindCarModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CompanyInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.CompanyPinYinNameUtils
import com.heytap.opluscarlink.R
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.utils.ClickThrottle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import java.security.MessageDigest

class AddCarPreferenceFragment : COUIPreferenceFragment() {

    companion object {
        /**
         * Keys of the two categories declared in R.xml.add_car_preference_list; if either lookup
         * fails, the observer updates neither category.
         */
        private const val KEY_ADD_CART_INSTALL_COMPANY_INFOS = "key_add_car_install_company_infos"
        private const val KEY_ADD_CART_NOT_UNINSTALL_COMPANY_INFOS = "key_add_car_not_uninstall_company_infos"

        /**
         * Alpha out of 255 for the white stroke, used when ClientIdHelper.initialized is true;
         * ICON_ALPHA_LIGHT is the alpha for the black stroke otherwise.
         */
        private const val ICON_ALPHA_DARK = 51
        private const val ICON_ALPHA_LIGHT = 31
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.add_car_preference_list)
    }

    internal lateinit var companyInfoViewModel: CompanyInfoViewModel
    internal lateinit var bindCarModel: BindCarModel
    /**
     * Both lists are cleared and refilled on every list emission; the click-listener flag in
     * updatePreferenceCategory reads notInstalledCompanyList.
     */
    private val installedCompanyList = mutableListOf<CompanyInfo>()
    private val notInstalledCompanyList = mutableListOf<CompanyInfo>()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others; the whole scope
     * is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Syncs a category with carConnectedList by using companyId as the preference key: drops
     * children with no matching company, reuses or creates one per company, and orders them by
     * list position.
     */
    private fun updatePreferenceCategory(
        preferenceCategory: COUIPreferenceCategory,
        carConnectedList: List<CompanyInfo>,
        isInstalledLink: Boolean
    ) {
        // Returns without changes while the fragment is detached.
        val context = context ?: return

        // Children are collected first and removed afterwards, so removal does not shift the
        // indices the loop is still reading.
        val toBeDeleted = ArrayList<Preference>()
        for (i in 0 until preferenceCategory.preferenceCount) {
            val child = preferenceCategory.getPreference(i)
            val existCompanyInfo = carConnectedList.firstOrNull { it.companyId == child.key }
            if (existCompanyInfo == null) {
                toBeDeleted.add(child)
            }
        }
        for (deleteChild in toBeDeleted) {
            preferenceCategory.removePreference(deleteChild)
        }

        for ((index, carPreference) in carConnectedList.withIndex()) {
            var preference = preferenceCategory.findPreference<Preference>(carPreference.companyId) as COUIJumpPreference?
            if (preference == null) {
                preference = COUIJumpPreference(context)
            }
            preference.key = carPreference.companyId
            preference.title = carPreference.companyName
            // Order follows the list index, so the third company in carConnectedList gets order 2.
            preference.order = index
            // 先显示默认图标，网络图标在下一帧由协程加载
            preference.icon = defaultIconDrawable.value
            preference.v0 = true
            val companyInfo = carPreference
            // The listener is replaced on every update so it captures the current companyInfo and
            // link flag. A company whose app is not installed never gets the installed link.
            ClickThrottle.of(preference).setOnClickListener(AddCarPreferenceClickListener(this, companyInfo, isInstalledLink && companyInfo !in notInstalledCompanyList))
            preferenceCategory.addPreference(preference)
        }

        // Icon loading waits for the next frame and reads the category's current children, so it
        // skips any child whose key is not in this carConnectedList.
        scope.launch {
            postNextFrame {
                for (i in 0 until preferenceCategory.preferenceCount) {
                    val child = preferenceCategory.getPreference(i)
                    val companyInfo = carConnectedList.firstOrNull { it.companyId == child.key } ?: continue
                    loadCompanyIconInCoroutine(context, companyInfo.companyImg, child as COUIJumpPreference)
                }
            }
        }
    }

    /** 在协程中调用：Glide 加载公司图标并加圆角描边 */
    private fun loadCompanyIconInCoroutine(context: Context, logoUrl: String?, preference: COUIJumpPreference) {
        val density = resources.displayMetrics.density
        val logoSizePx = (36 * density).toInt()
        val cornerRadiusPx = (8 * density).toInt()
        val strokeWidthPx = (density * 0.33f).toInt()
        val strokeColor = if (ClientIdHelper.initialized) Color.argb(ICON_ALPHA_DARK, 255, 255, 255) else Color.argb(ICON_ALPHA_LIGHT, 0, 0, 0)
        val requestBuilderTransform = Glide.with(context)
            .load(logoUrl)
            .placeholder(defaultIconDrawable.value)
            .override(logoSizePx, logoSizePx)
            .centerCrop()
        requestBuilderTransform.transform(
            RoundedStrokeTransformation(cornerRadiusPx, strokeWidthPx, strokeColor)
        ).into(
            object : CustomTarget<Drawable>(logoSizePx, logoSizePx) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    preference.icon = resource
                }

                // When Glide clears the request, the shared default icon is restored, so the entry
                // never keeps a recycled bitmap.
                override fun onLoadCleared(placeholder: Drawable?) {
                    preference.icon = defaultIconDrawable.value
                }
            }
        )
    }

    /** 公司图标尺寸（36dp 对应的像素） */
    private val logoSizePx: Int
        get() = (36 * resources.displayMetrics.density).toInt()

    /**
     * 默认图标：用包装类固定 intrinsic 尺寸，
     * 取不到应用图标时回退为纯色方块
     */
    internal val defaultIconDrawable: Lazy<Drawable> = lazy {
        val backgroundColor = if (ClientIdHelper.initialized) "#1A1A1A" else "#F2F2F2"
        val size = logoSizePx
        // 优先使用应用图标，若获取不到则回退到纯色占位
        val themeDrawable = context?.getDrawable(R.drawable.ic_carlink)
        if (themeDrawable != null) {
            SizedDrawableWrapper(themeDrawable, size)
        } else {
            ColorDrawable(Color.parseColor(backgroundColor)).apply {
                setBounds(0, 0, size, size)
            }
        }
    }

    /** 把源 Drawable 固定为指定尺寸的包装 */
    private class SizedDrawableWrapper(
        private val source: Drawable,
        private val logicalSize: Int,
    ) : Drawable() {
        init {
            source.setBounds(0, 0, logicalSize, logicalSize)
        }

        override fun getIntrinsicWidth(): Int = logicalSize
        override fun getIntrinsicHeight(): Int = logicalSize
        override fun draw(canvas: Canvas) = source.draw(canvas)
        override fun setAlpha(alpha: Int) { source.alpha = alpha }
        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = source.opacity
        override fun setColorFilter(colorFilter: ColorFilter?) { source.colorFilter = colorFilter }
    }

    /** 带圆角+描边的变换：圆角矩形裁剪 + 描边 */
    class RoundedStrokeTransformation(
        private val cornerRadiusPx: Int,
        private val strokeWidthPx: Int,
        private val strokeColor: Int
    ) : BitmapTransformation() {
        /**
         * All three constructor values go into the disk cache key, so icons rendered with other
         * radius, stroke or colour values are cached separately.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(("rounded_stroke_${cornerRadiusPx}_${strokeWidthPx}_$strokeColor").toByteArray(Charsets.UTF_8))
        }

        override fun transform(
            pool: BitmapPool,
            toTransform: Bitmap,
            outWidth: Int,
            outHeight: Int
        ): Bitmap {
            val radius = cornerRadiusPx.toFloat()
            // 描边宽度同时用作圆角矩形的内缩距离
            val stroke = strokeWidthPx.toFloat()
            // Draws onto a new ARGB_8888 bitmap of the output size rather than taking one from the
            // pool.
            val src = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(src)
            val paint = Paint().apply { isAntiAlias = true }
            // The shader maps source pixels from the canvas origin without scaling, and CLAMP
            // repeats the edge pixels wherever the rectangle extends past the source.
            paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // Fill rectangle inset by the stroke width on every side. With 144×144 output and
            // stroke 1 it spans 1,1 to 143,143 with radius 32.
            canvas.drawRoundRect(stroke, stroke, outWidth - stroke, outHeight - stroke, radius, radius, paint)
            val borderPaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                color = strokeColor
                strokeWidth = stroke
            }
            // A STROKE-style paint centres its line on the path, so a 1 px border covers 0.5 to
            // 1.5 px from each edge and overlaps the rim of the fill.
            canvas.drawRoundRect(stroke, stroke, outWidth - stroke, outHeight - stroke, radius, radius, borderPaint)
            return src
        }
    }

    /**
     * 等到根视图下一次 post 回调执行后再运行 [block]；视图不存在时直接运行。
     */
    private suspend fun postNextFrame(block: suspend () -> Unit) {
        // If the coroutine is cancelled while waiting, block never runs.
        view?.let { rootView ->
            suspendCancellableCoroutine<Unit> { cont -> rootView.post { cont.resume(Unit) } }
        }
        block()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels icon-loading jobs that are still waiting for their frame, as well as any pending
        // reload launched from onResume.
        scope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // If the statement is not accepted or the user is not logged in, no reload happens and the
        // categories keep their current content.
        scope.launch {
            if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
                return@launch
            }
            if (AccountManager.instance.isLogin()) {
                companyInfoViewModel.loadCompanyInfoList()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both ViewModels are scoped to the activity, so other fragments of the same activity get
        // the same instances.
        companyInfoViewModel = ViewModelProvider(requireActivity(), CarControlModelFactory.getInstance(requireActivity().application))[CompanyInfoViewModel::class.java]
        bindCarModel = ViewModelProvider(requireActivity(), CarControlModelFactory.getInstance(requireActivity().application))[BindCarModel::class.java]

        // The observer is tied to the fragment's view lifecycle, so it is removed when the view is destroyed.
        // The context checks return early if the fragment is detached.
        companyInfoViewModel.companyInfoList.observe(viewLifecycleOwner) { allCompanyInfo ->
            if (allCompanyInfo != null) {
                val context = context ?: return@observe
                // abilities is parsed as base 2 and bit 0 must be set. For example, "101" gives 5
                // and is kept, while "110" gives 6 and is dropped. A null value counts as 0 and is
                // dropped, and a non-binary string throws NumberFormatException and is dropped.
                val certificatedCompanyList = allCompanyInfo.filter {
                    try {
                        val abilities = it.abilities?.toInt(2) ?: 0
                        (abilities and 1) == 1
                    } catch (e: NumberFormatException) {
                        false
                    }
                }

                // first holds cloud-controlled companies. Only the rest are deduplicated, keeping
                // the first entry for each package and auth URL pair.
                val carVia = certificatedCompanyList.partition { it.controlType == ControlType.CLOUD.type }
                // 非云控车企按包名和授权地址去重
                val distinctRelay = carVia.second.distinctBy { it.thirdpartyPkg to it.appAuthUrl }
                val carResult = CompanyPinYinNameUtils.sortCarByPinYin(ArrayList(carVia.first + distinctRelay)).filterNotNull()
                // A company with no package name counts as not installed.
                val (installedCompanies, notInstalledCompanies) = carResult.partition {
                    val packageName = it.thirdpartyPkg
                    packageName != null && AppUtils.isAppInstalled(context, packageName)
                }

                installedCompanyList.clear()
                notInstalledCompanyList.clear()
                installedCompanyList.addAll(installedCompanies)
                notInstalledCompanyList.addAll(notInstalledCompanies)

                val context2 = this@AddCarPreferenceFragment.context ?: return@observe
                // The shared lists are already refilled before these lookups, so a missing
                // category leaves the lists updated but the screen unchanged.
                val installedPreferenceCategory = findPreference<COUIPreferenceCategory>(KEY_ADD_CART_INSTALL_COMPANY_INFOS)
                    ?: return@observe
                val notUninstalledPreferenceCategory = findPreference<COUIPreferenceCategory>(KEY_ADD_CART_NOT_UNINSTALL_COMPANY_INFOS)
                    ?: return@observe
                // With more than 5 installed apps, only the second category is shown. It holds
                // not-installed companies first, then installed ones, and the installed ones get
                // the installed link.
                if (installedCompanyList.size > 5) {
                    installedPreferenceCategory.isVisible = false
                    notUninstalledPreferenceCategory.isVisible = true
                    notUninstalledPreferenceCategory.title = context2.getString(R.string.supported_car_app)
                    updatePreferenceCategory(notUninstalledPreferenceCategory, (notInstalledCompanyList + installedCompanyList), true)
                } else {
                    // Each category is updated even when hidden. This clears out entries left over
                    // from an earlier emission.
                    installedPreferenceCategory.isVisible = installedCompanyList.isNotEmpty()
                    installedPreferenceCategory.title = context2.getString(R.string.has_install_car_app)
                    updatePreferenceCategory(installedPreferenceCategory, installedCompanyList, true)
                    notUninstalledPreferenceCategory.isVisible = notInstalledCompanyList.isNotEmpty()
                    notUninstalledPreferenceCategory.title = context2.getString(R.string.supported_car_app)
                    updatePreferenceCategory(notUninstalledPreferenceCategory, notInstalledCompanyList, false)
                }
            }
        }
    }
}
