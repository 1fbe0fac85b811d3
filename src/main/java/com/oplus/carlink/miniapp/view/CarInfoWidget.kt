/*
 * Renders a car status card inside a ConstraintLayout. setModel picks a child layout from
 * model.maxLines, and from model.minLines when maxLines is 3. It inflates that layout through a
 * data binding and starts an entry animation, then updateViews fills texts, icons and colors from
 * the model's observable fields. When model.autoScroll is false, only updateViews runs on the
 * current children; when it is true, the children are rebuilt, but only while
 * AnimationFactory.loopSet is not running. Two property callbacks set autoScroll back to true when
 * loading or title changes, so the next setModel call rebuilds.
 */
package com.oplus.carlink.miniapp.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.util.getFinishChargingTimeText
import androidx.core.util.getRemainChargingTimeText
import androidx.core.util.isLightColor
import androidx.databinding.Observable
import app.animation.AnimationFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.heytap.opluscarlink.R
import com.oplus.anim.EffectiveAnimationView
import com.oplus.carlink.data.rke.WalletProviderManager
import com.oplus.carlink.domain.utils.LogUtils2
import app.battery.BatteryBaseBinding
import app.battery.RootLayoutBinding
import app.battery.SingleLineBaseBinding
import databinding.WidegetBmwRkeCarInfoBinding
import target.BitmapViewTarget
import theme.ThemeAttrResolver
import app.car.state.CarStatusViewModel

private const val TAG = "CarInfoWidget"

/**
 * Swaps its child layout by model.maxLines and fills the texts, icons and colors from a
 * CarStatusViewModel.
 */
class CarInfoWidget constructor(context: Context, attrs: AttributeSet):
    ConstraintLayout(context, attrs) {
    /**
     * Looked up by R.id.battery_icon after a single-line layout is inflated; null until then, so
     * every use is a null-checked call.
     */
    private var batteryIconView: EffectiveAnimationView?=null
    /**
     * Looked up by R.id.charging_icon after each rebuild; stays null when the inflated layout has
     * no view with that id.
     */
    private var chargingIconView: EffectiveAnimationView?=null
    /**
     * Read by both callbacks; they are registered only after setModel has assigned this, so the
     * lateinit is set before they can fire.
     */
    private lateinit var model: CarStatusViewModel
    /**
     * The model that currently holds the two callbacks, kept so that a rebuild can detach them
     * before attaching them to the new model; otherwise an old model would keep flagging rebuilds.
     */
    private var callbackModel: CarStatusViewModel? = null
    /**
     * Any change of the loading field marks the current model so that the next setModel call
     * inflates the layout again instead of only refreshing data.
     */
    private val loadingChangedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            LogUtils2.logDebugLong(TAG, "charging onPropertyChanged")
            this@CarInfoWidget.model.autoScroll=true
        }
    }
    /**
     * Same effect as the loading callback, triggered by changes of the title field.
     */
    private val titleChangedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            LogUtils2.logDebugLong(TAG, "carId onPropertyChanged")
            this@CarInfoWidget.model.autoScroll=true
        }
    }
    /**
     * The shouldRefreshWidget argument only matters for maxLines 4, where it decides whether the
     * card animation runs; the local shouldRefreshwidget is model.autoScroll and is only logged.
     */
    fun setModel(model: CarStatusViewModel,shouldRefreshWidget:Boolean) {
        this.model = model
        val  carType=model.maxLines
       val skilllines= model.minLines
        val shouldRefreshwidget=model.autoScroll
        LogUtils2.logDebugLong(TAG, "setModel,model:$model,model.maxLines :$carType," +
                "skilllines: $skilllines,shouldRefreshwidget："+
                shouldRefreshwidget)
        if(!model.autoScroll){
            // only refresh the data shown, keep the inflated layout
            LogUtils2.logDebugLong(TAG, "animation.cancel(),update data view !")
            updateViews(model,false)
            // Called for its side effect on the total range text views; the returned string is
            // discarded.
            if (model.loading.get() == true){
               getBatteryRangeText(model)
            }
            return
        }

        // While the card animation from startRkeBmwAnimation runs, the call is dropped entirely;
        // that animation's end listener rebuilds the card itself.
        if (!AnimationFactory.loopSet.isRunning){
            removeAllViews()
            chargingIconView?.setAnimation("charging_icon.json")
            val inflater = LayoutInflater.from(context)
            // maxLines 4 builds the card through setRkeBmwView, 3 uses BatteryBaseBinding when
            // minLines is 1 and RootLayoutBinding otherwise, 1 and 2 share SingleLineBaseBinding,
            // and any other value leaves the widget empty.
            when(carType  ){
                4->{
                    setRkeBmwView(shouldRefreshWidget)
                }
                3->{
                    if (model.minLines==1) {
                        val oilMultiBatarylifeWidgetBinding = BatteryBaseBinding.inflate(inflater, this, true)
                        oilMultiBatarylifeWidgetBinding.setViewModel(model)
                        animateItemsIn(null, oilMultiBatarylifeWidgetBinding,null)
                    }
                    else {
                      val oilSingleBatarylifeWidgetBinding = RootLayoutBinding.inflate(inflater, this, true)
                      oilSingleBatarylifeWidgetBinding.setViewModel(model)
                        animateItemsIn( null,null, oilSingleBatarylifeWidgetBinding)
                    }
                }
                1->{
                    val eleSingleBatarylifeWidgetBinding = SingleLineBaseBinding.inflate(inflater, this, true)
                    eleSingleBatarylifeWidgetBinding.setViewModel(model)
                    batteryIconView=findViewById(R.id.battery_icon)
                    animateItemsIn(  eleSingleBatarylifeWidgetBinding,null,null)
                }
                2->{
                    val eleSingleBatarylifeWidgetBinding = SingleLineBaseBinding.inflate(inflater, this, true)
                    eleSingleBatarylifeWidgetBinding.setViewModel(model)
                    batteryIconView=findViewById(R.id.battery_icon)
                    animateItemsIn(  eleSingleBatarylifeWidgetBinding,null,null)}

                else -> {}
            }

            // Looked up only after inflation, because removeAllViews detached the previous icon.
            chargingIconView=findViewById(R.id.charging_icon)
            // Passing true lets updateViews restart the charging animation on the freshly inflated
            // view.
            updateViews(model,true)
            // Detach from the previous model first, so a model never holds duplicate registrations
            // of the same callback.
            callbackModel?.let {
                it.loading.removeOnPropertyChangedCallback(loadingChangedCallback)
                it.title.removeOnPropertyChangedCallback(titleChangedCallback)
            }
            model.loading.addOnPropertyChangedCallback(loadingChangedCallback)
            model.title.addOnPropertyChangedCallback(titleChangedCallback)
            callbackModel = model
            invalidate()
            requestLayout()
        }
        else{
            LogUtils2.logDebugLong(TAG, "AnimationUtils.getRkeInCaseAnimation().isRunning ")
            return
        }

    }

    @SuppressLint("ResourceAsColor")
    fun updateViews(model: CarStatusViewModel,isRunnableCall:Boolean) {
        val batteryRangeText = findViewById<TextView>(R.id.battery_life_title_tv)
        val multiLineElectronEnergyText = findViewById<TextView>(R.id.multi_line_ele_tv)
        val multiLineElectronEnergyTKMv = findViewById<TextView>(R.id.multi_line_ele_km_tv)
        val singleLineEleTv = findViewById<TextView>(R.id.single_line_ele_tv)
        val multiLineOilIcon = findViewById<EffectiveAnimationView>(R.id.multi_line_oil_icon)
        val totalMultiBatteryLifeTv = findViewById<TextView>(R.id.total_multi_battery_life_tv)
        val totalMultikmTV = findViewById<TextView>(R.id.total_multi_battery_life_km_tv)
        if (model.loading.get() == true) {

                // A data-only refresh passes false, so an already playing charging animation is
                // not restarted.
                if (isRunnableCall){
                    chargingIconView?.setAnimation("charging_icon.json")
                    chargingIconView?.playAnimation()
                }

            // For maxLines 2 the battery icon and text are replaced by the charging text; progress
            // 320 gives "320KM".
            if (model.maxLines ==2){
                batteryIconView?.visibility = GONE
                findViewById<TextView>(R.id.single_line_ele_tv)?.visibility = GONE

                findViewById<Space>(R.id.charging_space_bottom)?.visibility = VISIBLE
                findViewById<TextView>(R.id.charging_icon_tv)?.text = model.progress.get().toString() + "KM"

            }
            totalMultiBatteryLifeTv?.setTextColor(Color.argb(255,0, 255, 148))

            // With endTime 15 the total shows progress in KM; with endTime 0 and height 90 it
            // shows 90 - 40 = 50 with "%".
            if (model.endTime.toInt()>0){
                totalMultiBatteryLifeTv?.text = model.progress.get().toString()
                totalMultikmTV?.text = "KM"
                if (model.maxLines ==2){
                    chargingIconView?.setImageResource(R.color.no_color)
                    findViewById<TextView>(R.id.charging_icon_tv)?.text=""
                }
            }else{
                val leftpower = model.height.get()
                if (leftpower != null) {
                    totalMultikmTV?.text = "%"
                    totalMultiBatteryLifeTv?.text = (leftpower - 40).toString()
                }
            }
         // For maxLines 3 this overrides the total texts set just above: a positive color shows
         // progress in KM and color as the oil percent; otherwise marginTop and maxProgress are
         // shown in KM.
         if(model.maxLines ==3){
             if (model.color.get()!=null && model.color.get()!! >0) {
             totalMultikmTV?.text = "KM"
             totalMultiBatteryLifeTv?.text = model.progress.get().toString()
             findViewById<TextView>(R.id.oil_icon_tv)?.text=model.color.get().toString()+"%"
             singleLineEleTv?.text =
                        (model.height.get()?.minus(40)).toString() + "%"
             } else {
             findViewById<TextView>(R.id.oil_icon_tv)?.text = model.marginTop.get().toString()+" KM"
             singleLineEleTv?.text=model.maxProgress.get().toString()+"KM"
             }
         }
            totalMultikmTV?.setTextColor(Color.argb(255,0,255,148))
            val leftpower = model.height.get()
            // The charging animation is limited to frames 0..height; height 70 plays frames 0 to
            // 70.
            if (leftpower != null) {
                chargingIconView?.setMinAndMaxFrame(0, leftpower)
            }
            // getBatteryRangeText also rewrites both total text views, so its choice wins over the
            // values set above unless endTime and startTime are both negative.
            batteryRangeText?.text = getBatteryRangeText(model)

            singleLineEleTv?.setTextColor(Color.argb(255, 255, 255, 255))
            multiLineOilIcon?.setImageResource(R.drawable.battery_life_oil_charging_icon)
        } else {

            // Stops any charging animation left from an earlier loading state before the views are
            // repainted white.
            chargingIconView?.cancelAnimation()
            totalMultiBatteryLifeTv?.text = model.progress.get().toString()
            batteryRangeText?.text = context?.getString(R.string.total_cruising_range)
            totalMultikmTV?.text = "KM"

            multiLineElectronEnergyText?.setTextColor(Color.argb(255, 255, 255, 255))
            multiLineElectronEnergyTKMv?.setTextColor(Color.argb(255, 255, 255, 255))
            totalMultikmTV?.setTextColor(Color.argb(255, 255, 255, 255))
            singleLineEleTv?.setTextColor(Color.argb(255, 255, 255, 255))
            totalMultiBatteryLifeTv?.setTextColor(Color.argb(255, 255, 255, 255))

            val  oilRange=model.marginTop.get()
            val  leftpower=model.height.get()
            val  leftprogress=model.progress.get()
            val carType=model.maxLines

            // maxLines picks the icon logic; values outside 1 to 3 are only logged.
            when(carType){
                1 ->{
                    chargingIconView?.setImageResource(  R.color.no_color)
                    // Progress 80 still counts as low and shows the low oil hint; 81 falls through
                    // to the percent or hidden state.
                    if (leftprogress != null && leftprogress<=80){
                        batteryIconView?.setImageResource(R.drawable.low_oil_icon)
                        findViewById<TextView>(R.id.single_line_ele_tv)?.text =   context.getString(R.string.low_oil_hint)
                    }
                   else  {
                        // A positive color shows the fuel percent and returns; without it, the
                        // icon and text are hidden and the bottom spacer takes their place.
                        if (model.color.get()!=null && model.color.get()!! >0) {
                            singleLineEleTv?.text =   context?.getString(R.string.fuel_oil_left_percent_v2)+
                                    model.color.get()+ "%"
                            batteryIconView?.setImageResource(R.drawable.battery_life_oil_icon )
                            return
                        }
                        batteryIconView?.visibility = GONE
                        findViewById<Space>(R.id.charging_space_bottom)?.visibility = VISIBLE
                        singleLineEleTv?.visibility=GONE
                    }
                }
                2 ->{
                    // Undoes the charging-state changes from the loading branch: the charging icon
                    // is blanked and the battery icon and text are shown again.
                    resetChargingIcon()
                    findViewById<EffectiveAnimationView>(R.id.battery_icon)?.visibility = VISIBLE

                    findViewById<TextView>(R.id.single_line_ele_tv)?.visibility = VISIBLE

                    findViewById<Space>(R.id.charging_space_bottom)?.visibility = GONE
                    batteryIconView=findViewById(R.id.battery_icon)
                    // Height 60 or less selects the low battery icon; the text shows height - 40,
                    // so height 60 gives "20%".
                    if (leftpower != null && leftpower<=60){
                        batteryIconView?.setImageResource(R.drawable.low_battery_icon )}
                    else{ batteryIconView?.setImageResource(R.drawable.battery_life_ele_icon )}
                    findViewById<TextView>(R.id.single_line_ele_tv)?.text =   "剩余电量 "+ (model.height.get()?.minus(40)).toString() + "%" }
                3 ->{
                    // Same text choice as the maxLines 3 charging branch, so the texts agree
                    // whether or not the car is charging.
                    if (model.color.get()!=null && model.color.get()!! >0) {
                        findViewById<TextView>(R.id.oil_icon_tv)?.text=model.color.get().toString()+"%"
                        singleLineEleTv?.text =
                            (model.height.get()?.minus(40)).toString() + "%"
                    } else {
                        findViewById<TextView>(R.id.oil_icon_tv)?.text = model.marginTop.get().toString()+" KM"
                        singleLineEleTv?.text=model.maxProgress.get().toString()+"KM"
                    }
                    if (leftpower != null && leftpower<=60){
                        chargingIconView?.setImageResource( R.drawable.low_battery_icon )
                    }else { chargingIconView?.setImageResource( R.drawable.battery_life_ele_icon )
                    }
                    // A marginTop of 80 or less selects the low oil icon.
                    if (oilRange != null && oilRange<=80){
                        multiLineOilIcon?.setImageDrawable(resources.getDrawable(R.drawable.low_oil_icon))}else{
                        multiLineOilIcon?.setImageResource(  R.drawable.battery_life_oil_icon)
                    }
                }
                else-> LogUtils2.logErrorWithTag(
                    TAG,
                    "Wrong Cartype $carType"
                )

            }
        }

    }

    /**
     * Chooses by endTime first and then by startTime, writes the total text views, and returns the
     * range title. endTime 0 gives the finish time text and, for maxLines 2, blanks the charging
     * icon. endTime -1 with startTime 30 shows height - 40 with "%" and the remaining time. Both
     * values negative return the charging string with an empty argument and leave the totals
     * untouched.
     */
    fun getBatteryRangeText(model: CarStatusViewModel): String {
        if (model.endTime.toInt() >= 0) {
            findViewById<TextView>(R.id.total_multi_battery_life_tv)?.text = model.progress.get().toString()
            findViewById<TextView>(R.id.total_multi_battery_life_km_tv)?.text = "KM"

            if (model.endTime.toInt()==0 && model.maxLines ==2) {
                resetChargingIcon()
            }

            return getFinishChargingTimeText(context, model.endTime)
        } else if (model.startTime.toInt()>0) {
            findViewById<TextView>(R.id.total_multi_battery_life_tv)?.text = (model.height.get()?.minus(40)).toString()
            findViewById<TextView>(R.id.total_multi_battery_life_km_tv)?.text = "%"
            return getRemainChargingTimeText(context, model.startTime)
        }else if (model.startTime.toInt()==0){
            findViewById<TextView>(R.id.total_multi_battery_life_tv)?.text = model.progress.get().toString()
            findViewById<TextView>(R.id.total_multi_battery_life_km_tv)?.text = "KM"
            if (model.maxLines ==2){
                resetChargingIcon()
            }
            return getRemainChargingTimeText(context, model.startTime)
        }
        else {
            return context.getString(R.string.car_status_state_charging, "")
        }
    }
    /**
     * Blanks the charging icon and its label by showing the no_color resource and an empty string.
     */
    fun resetChargingIcon(){
        chargingIconView?.setImageResource(  R.color.no_color)
        findViewById<TextView>(R.id.charging_icon_tv)?.text=""
    }
    /**
     * Only the first non-null binding is animated, checked in the order single line, multi line,
     * root; when all three are null, nothing is started.
     */
    fun animateItemsIn(eleSingleBatarylifeWidgetBinding: SingleLineBaseBinding?,oilMultiBatarylifeWidgetBinding: BatteryBaseBinding?,binding: RootLayoutBinding?) {
        val animation =
            AnimationUtils.loadAnimation(context, R.anim.item_into_anim)
        animation.interpolator = COUIEaseInterpolator()
        val layoutAnimationController = LayoutAnimationController(animation)
        layoutAnimationController.order = LayoutAnimationController.ORDER_NORMAL
        // delay between the start of consecutive child animations
        layoutAnimationController.delay = 0.125f
        if (null!=eleSingleBatarylifeWidgetBinding){
            val v = eleSingleBatarylifeWidgetBinding.contentLayout
            v.layoutAnimation = layoutAnimationController
            v.startLayoutAnimation()
        }else if (null!=oilMultiBatarylifeWidgetBinding){
            val v = oilMultiBatarylifeWidgetBinding.contentLayout
            v.layoutAnimation = layoutAnimationController
            v.startLayoutAnimation()
        }else{
            val v = binding?.contentLayout
            v?.layoutAnimation = layoutAnimationController
            v?.startLayoutAnimation()}
    }
    /**
     * Inflates the card layout, binds the model, loads the car image, and fills the name, mode and
     * status texts. Any exception is logged, and whatever was already inflated stays in place.
     */
    fun setRkeBmwView(shouldRefreshwidget: Boolean) {
        try{
            val inflater = LayoutInflater.from(context)
            val  rkeBmwContainerConstantlayout=WidegetBmwRkeCarInfoBinding.inflate(inflater,this,true)
            rkeBmwContainerConstantlayout.viewModel=model
            var extraSpaceTop=0
             // For minLines 1 the top space gets a fixed height, and extraSpaceTop lowers both
             // animation offsets by space_top.
             if(model.minLines ==1){
                 val dimensionPixelOffsetTopBmwSpace=context.resources.getDimensionPixelOffset(
                     R.dimen.space_top_bmw_rke)
                 val layoutParams = ConstraintLayout.LayoutParams(-1, dimensionPixelOffsetTopBmwSpace)
                 layoutParams.topToTop=ConstraintSet.PARENT_ID
                 rkeBmwContainerConstantlayout.spaceTop.layoutParams=layoutParams
                 extraSpaceTop=context.resources.getDimensionPixelOffset(
                     R.dimen.space_top)
             }
            rkeBmwContainerConstantlayout.viewModel=model
            // When the bitmap arrives, it is shown and a text color is chosen. deviceName is used
            // if it parses as a color; otherwise the light or dark primary text color is chosen
            // from a card_round_angle-sized square at the image centre, sampled every 6th pixel.
            val binder= object: BitmapViewTarget<View, Bitmap>(rkeBmwContainerConstantlayout.carImage){

                override fun onResourceReady( resource: Bitmap) {
                    rkeBmwContainerConstantlayout.carImage.setImageBitmap(resource)
                    // use the configured text color if present, otherwise pick one from the image brightness
                    var text_color=model.deviceName?.let { parseColorOrNull(it) }
                        ?: if (
                        isLightArea(
                            resource,
                            resource.width / 2,
                            resource.height / 2,
                            resources.getDimensionPixelSize(R.dimen.card_round_angle),
                            resources.getDimensionPixelSize(R.dimen.card_round_angle),
                            6
                        )
                    ) {
                        context.getColor(
                            R.color.coui_primary_text_color_light
                        )
                    } else {
                        context.getColor(
                            R.color.coui_primary_text_color_dark
                        )
                    }


                    // The same color goes to all three card texts so they stay readable over the
                    // image.
                    rkeBmwContainerConstantlayout.displayNameText.setTextColor(text_color)
                    rkeBmwContainerConstantlayout.modeText.setTextColor(text_color)
                    rkeBmwContainerConstantlayout.statusText.setTextColor(text_color)


                }
                // Both callbacks are empty, so a failed or cleared load leaves the text colors set
                // by the layout.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                override fun onResourceCleared() {
                }

            }
            // The request is tied to this view's lifecycle. model.appId is the image source, and
            // the corners are rounded by the theme's couiRoundCornerM dimension.
            val requestBuilder=Glide.with(this).asBitmap()

            val  carImageRadius=ThemeAttrResolver.getAttrDimension(R.attr.couiRoundCornerM, context)
            val requestCreator=    requestBuilder.load(model.appId).placeholder(R.drawable.car_image_bmw_placeholder)
                .transform(RoundedCorners(carImageRadius))
            requestCreator.into(binder)
        var displayName:String?
        displayName = WalletProviderManager.getRkeInfoFromWallet(context, "DISPLAY_NAME", model.title.get())
        if (displayName==null)displayName=model.errorMessage
        rkeBmwContainerConstantlayout.displayNameText.text =displayName
        var mode:CharSequence?
        mode = WalletProviderManager.getRkeInfoFromWallet(context, "CAR_MODE", model.title.get())
        if(mode==null)mode=model.hint.get()

            rkeBmwContainerConstantlayout.modeText.text =mode
            // serviceType 0 clears the status text; values other than 0 to 3 keep whatever the
            // binding set.
            when (model.serviceType) {
                3 -> rkeBmwContainerConstantlayout.statusText.setText( R.string.connecting)
                2 -> rkeBmwContainerConstantlayout.statusText.setText( R.string.bluetooth_unopened)
                1 -> rkeBmwContainerConstantlayout.statusText.setText( R.string.bluetooth_not_connected)
                0 -> rkeBmwContainerConstantlayout.statusText.text = ""
                else -> {}
            }

        // The rebuild from the animation's end listener passes false, so the animation does not
        // restart in a loop.
        if (shouldRefreshwidget) {
            startRkeBmwAnimation( rkeBmwContainerConstantlayout.clBmwCard,extraSpaceTop)
        }
        }catch (e:Exception) {
            LogUtils2.logErrorWithTag(
                TAG,
                "setRkeBmwView exception:$e"
            )
        }
    }
    /**
     * Two phases run inside one AnimatorSet. The first starts at once: over 500 ms the card fades
     * in, scales from 0.9 to 1 and moves from 264 - extraSpace to 174 - extraSpace. After a 1583
     * ms delay, the second moves it from 174 - extraSpace to 0 over 600 ms. With extraSpace 20 the
     * path is 244 to 154, holds, then 154 to 0, ending about 2183 ms after start.
     */
    fun startRkeBmwAnimation(viewContainer:ConstraintLayout,extraSpace:Int){

            val set = AnimatorSet()
            set.duration = 500
            set.interpolator = COUIEaseInterpolator()
            set.startDelay = 0
            val set2 = AnimatorSet()
            set2.duration = 600
            set2.interpolator = COUIMoveEaseInterpolator()
            set2.startDelay = 1583
            set.playTogether(
                ObjectAnimator.ofFloat(
                    viewContainer,
                    "translationY",
                    264f-extraSpace,
                    174f-extraSpace
                ),
                ObjectAnimator.ofFloat(viewContainer, "scaleX", 0.9f, 1.0f),
                ObjectAnimator.ofFloat(viewContainer, "scaleY", 0.9f, 1.0f),
                ObjectAnimator.ofFloat(viewContainer, "alpha", 0.0f, 1.0f)
            )
            set2.playTogether(
                ObjectAnimator.ofFloat(
                    viewContainer,
                    "translationY", 174f-extraSpace,
                    0f
                )
            )
            val set3 = AnimatorSet()
            set3.playTogether(set, set2)


            // Stored in AnimationFactory so that setModel can see the animation running and skip
            // rebuilding during it.
            AnimationFactory.loopSet = set3
            set3.start()

        // Android calls onAnimationEnd after a cancel as well, so the card is rebuilt without
        // animation whether the set finished or was cancelled.
        AnimationFactory.loopSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                            removeAllViews()
                            setRkeBmwView(false)
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}

            })
        LogUtils2.logDebugLong(TAG,"setAnimation: AnimationUtils.rkeBmwInCaseAnimation(clBmwCard).start()")

    }

    /** A colour written as a colour string ("#RRGGBB"), or null when [value] is none. */
    private fun parseColorOrNull(value: String): Int? =
        try { Color.parseColor(value) } catch (e: IllegalArgumentException) { null }

    /**
     * Whether the [width] x [height] area centred on ([centerX], [centerY]) is light, judged on
     * every [step]-th pixel's average colour.
     */
    private fun isLightArea(bitmap: Bitmap, centerX: Int, centerY: Int, width: Int, height: Int, step: Int): Boolean {
        // The start is clamped inside the bitmap and the end to its size. For a 100x100 bitmap
        // centred at 50, a width of 24 and step 6, x runs 38, 44, 50, 56, so 4 x 4 = 16 pixels are
        // sampled.
        val left = (centerX - width / 2).coerceIn(0, bitmap.width - 1)
        val top = (centerY - height / 2).coerceIn(0, bitmap.height - 1)
        val right = (left + width).coerceAtMost(bitmap.width)
        val bottom = (top + height).coerceAtMost(bitmap.height)
        // Long sums keep the channel totals from overflowing on large areas.
        var red = 0L
        var green = 0L
        var blue = 0L
        var count = 0
        for (x in left until right step step) {
            for (y in top until bottom step step) {
                val pixel = bitmap.getPixel(x, y)
                red += Color.red(pixel)
                green += Color.green(pixel)
                blue += Color.blue(pixel)
                count++
            }
        }
        // An area with no sampled pixels counts as not light, so the caller picks the dark text
        // color.
        if (count == 0) return false
        // Each channel is averaged separately, and the resulting color is judged by isLightColor.
        return isLightColor(Color.rgb((red / count).toInt(), (green / count).toInt(), (blue / count).toInt()))
    }
}
