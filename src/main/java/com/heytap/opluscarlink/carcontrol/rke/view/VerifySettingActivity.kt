/*
 * Shows the verification-duration settings for one digital key. A companion launcher starts the
 * activity with the key id and control type as extras, and asks the vendor flexible-window
 * manager, through reflection, for launch options. onCreate fills the view model's duration
 * options, mounts the preference fragment, binds the service, and observes both the stored
 * parameters and the save results. The biometric callback and the dialog listeners report to
 * onSecurityVerifyResult. On success it sets isVerifying and verifyDurationText and starts a save,
 * which the saveResult observer later reads to end the switch's loading or to revert the toggle.
 */
package com.heytap.opluscarlink.carcontrol.rke.view

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.CarStatusUtils.showToastMessage
import app.clientid.ClientIdHelper.Companion.getIntervalText
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.toolbar.COUIToolbar
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.VerifySettingFragment
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.VerifySettingViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import com.oplus.carlink.domain.utils.LogUtils2
import java.lang.reflect.InvocationTargetException

class VerifySettingActivity : BaseActivity() {

    companion object Launcher {

        /**
         * The two extras are read back in onCreate. The options bundle is null when the
         * flexible-window API is unavailable, and the launch then uses no options.
         */
        fun start(context: Context, digitalKeyId: String, controlType: String) {
            val intent = Intent(context, VerifySettingActivity::class.java).apply {
                putExtra("digitalKeyId", digitalKeyId)
                putExtra("controlType", controlType)
            }
            val bundle = getBundle()
            startActivitySafely(context, intent, bundle)
        }

        /**
         * Any exception from the launch is logged and swallowed, so the caller gets no sign that
         * it failed.
         */
        private fun startActivitySafely(context: Context, intent: Intent, bundle: Bundle?) {
            try {
                ComponentUtils.ensureNewTaskFlag(context, intent)
                context.startActivity(intent, bundle)
            } catch (e: Exception) {
                LogUtils2.logError("ComponentUtils", "startActivitySafely failed ${e.message}")
            }
        }

        /**
         * Gets the FlexibleWindowManager singleton through reflection and asks it to turn basic
         * ActivityOptions plus the flexible-window flags into a launch bundle. Any of the caught
         * reflection errors leaves the result null.
         */
        @SuppressLint("PrivateApi")
        private fun getBundle(): Bundle? {
            var mBundle: Bundle? = null
            try {
                //反射调用
                val myActivityOptions =
                    Class.forName("com.oplus.flexiblewindow.FlexibleWindowManager")
                val myObject = myActivityOptions.getDeclaredMethod("getInstance")
                    .invoke(null)
                val method = myActivityOptions.getDeclaredMethod(
                    "setExtraBundle",
                    ActivityOptions::class.java,
                    Bundle::class.java
                )
                val activityOptions = ActivityOptions.makeBasic()
                val bundle = Bundle()
                bundle.putBoolean("androidx.activity.StartFlexibleActivity", true)
                bundle.putBoolean("androidx.activity.FlexibleDescendant", false)
                bundle.putInt("androidx.activity.FlexiblePosition", 0b10)
                // The cast to Bundle is also covered: a result of another type is caught as
                // ClassCastException below.
                mBundle = method.invoke(myObject, activityOptions, bundle) as Bundle
            } catch (e: ClassNotFoundException) {
                LogUtils2.logError("VerifySettingActivity", "getBundle error:${e.message}")
            } catch (e: NoSuchMethodException) {
                LogUtils2.logError("VerifySettingActivity", "getBundle error:${e.message}")
            } catch (e: SecurityException) {
                LogUtils2.logError("VerifySettingActivity", "getBundle error:${e.message}")
            } catch (e: IllegalAccessException) {
                LogUtils2.logError("VerifySettingActivity", "getBundle error:${e.message}")
            } catch (e: IllegalArgumentException) {
                LogUtils2.logError("VerifySettingActivity", "getBundle error:${e.message}")
            } catch (e: InvocationTargetException) {
                LogUtils2.logError("VerifySettingActivity", "getBundle error:${e.message}")
            } catch (e: ClassCastException) {
                LogUtils2.logError("VerifySettingActivity", "getBundle error:${e.message}")
            }
            return mBundle
        }
    }

    internal var digitalKeyId: String? = null

    internal var viewModel: VerifySettingViewModel? = null

    /**
     * Set when a security check succeeds. The save observer checks it to know that a switch toggle
     * is waiting on the save.
     */
    internal var isVerifying: Boolean = false

    /**
     * The summary to show after a successful save. It is set before saving and reset when a save
     * fails.
     */
    internal var verifyDurationText: String = ""

    internal var controlType: String = ""

    /**
     * The lookup is lazy, so the view is found only when first used, which is after setContentView
     * in onCreate.
     */
    private val toolbar by lazy { requireViewById<COUIToolbar>(R.id.toolbar) }
    // 创建偏好设置Fragment实例
    private val preferenceFragment = VerifySettingFragment()

    val isTitleBarEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_setting)
        val intent = this.intent
        // Without an intent, digitalKeyId stays null and controlType keeps its default, but setup
        // continues.
        if (intent == null) {
            LogUtils2.logError("VerifySettingActivity", "Intent is null")
        } else {
            digitalKeyId = intent.getStringExtra("digitalKeyId")
            // A missing control type becomes empty, so it never matches TORDEREN and the 60 option is
            // left out.
            controlType = intent.getStringExtra("controlType") ?: ""
            LogUtils2.logInfo("VerifySettingActivity", "digitalKeyId:$digitalKeyId,controlType:$controlType")
        }
        // The toolbar must be the support action bar before updateToolbarState sets the home-as-up
        // option on it.
        setSupportActionBar(toolbar)
        // The divider is hidden on every creation of this screen.
        requireViewById<View>(R.id.divider_line).visibility = View.GONE
        updateToolbarState()
        val application = this.application
        val factory = CarControlModelFactory.getInstance(application)
        // The view model is scoped to this activity through the shared factory, so it is retained
        // across configuration changes.
        viewModel = ViewModelProvider(this, factory)[VerifySettingViewModel::class.java]
        viewModel?.apply {
            val items = items
            // Clearing first stops the options from being duplicated when onCreate runs again
            // against the retained view model.
            items.clear()
            // For the minute options, the first argument is 60 times the third, for example 180
            // with 3.
            items.add(RKEVerifyParam(0, R.string.verify_duration_every_time))
            // Only TORDEREN control offers the 1-minute option, giving 0, 60, 180, 300 instead of 0,
            // 180, 300.
            if (controlType == ControlType.TORDEREN.type) {
                items.add(RKEVerifyParam(60, R.string.verify_duration_minute_v2, 1))
            }
            items.add(RKEVerifyParam(180, R.string.verify_duration_minute_v2, 3))
            items.add(RKEVerifyParam(300, R.string.verify_duration_minute_v2, 5))

            // The activity is handed over before the commit, so the reference is already set when
            // the fragment is attached.
            preferenceFragment.setActivity(this@VerifySettingActivity)
            // 使用Fragment事务替换承载容器
            supportFragmentManager.beginTransaction().apply {
                // 参数1：父布局ID，参数2：Fragment实例
                replace(R.id.fl_verify_settings, preferenceFragment)
                // 提交事务
                commit()
            }

            viewModel?.apply {
                bindCarControlService()
                verifyParams.observe(this@VerifySettingActivity) {
                    // A stored interval of 0 or more turns the switch and menu on, for example 0
                    // after enabling. A stored -1 turns both off.
                    if (it != null && it.interval >= 0) {
                        updateSwitchState(true)
                    } else {
                        updateSwitchState(false)
                    }
                    val intervalText =
                        getIntervalText(it!!)
                    // The summary and the accessibility description always carry the same text.
                    preferenceFragment.menuPreference.summary = intervalText
                    preferenceFragment.menuPreference.contentDescription = intervalText
                }
                // Each result from saveVerifySettingParams arrives here, and true means the save
                // succeeded.
                saveResult.observe(this@VerifySettingActivity) { result ->
                    if (result) {
                        // On success the summary shows the text prepared before saving, such as
                        // the every-time label set in onSecurityVerifyResult.
                        val intervalText = verifyDurationText
                        preferenceFragment.menuPreference.summary = intervalText
                        preferenceFragment.menuPreference.contentDescription = intervalText
                        // After a verified toggle, loading stops and the menu's enabled state
                        // follows the switch's current checked state.
                        if (isVerifying) {
                            val switchWidget =
                                preferenceFragment.switchPreference.getSwitchView()
                            if (switchWidget is COUISwitch) {
                                switchWidget.stopLoading()
                            }
                            updateSwitchState(preferenceFragment.switchPreference.isChecked)
                        }
                    } else {
                        // A failed save undoes a verified toggle by inverting the switch again.
                        if (isVerifying) {
                            val switchWidget =
                                preferenceFragment.switchPreference.getSwitchView()
                            if (switchWidget is COUISwitch) {
                                switchWidget.stopLoading()
                            }
                            preferenceFragment.switchPreference.isChecked =
                                !preferenceFragment.switchPreference.isChecked
                        }
                        showToastMessage(getString(R.string.verify_duration_setup_fail))
                        // The prepared text is discarded so a later success cannot show it.
                        verifyDurationText = ""
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rechecking on configuration changes swaps the navigation icon when window suitability
        // changes.
        updateToolbarState()
    }

    private fun updateSwitchState(switchState: Boolean) {
        preferenceFragment.switchPreference.isChecked = switchState
        preferenceFragment.menuPreference.isEnabled = switchState
    }

    private fun updateToolbarState() {
        // 反射查询当前配置是否适合以浮窗方式显示
        val isFlexibleActivitySuitable = try {
            Class.forName("com.oplus.flexiblewindow.FlexibleWindowManager")
                .getDeclaredMethod("isFlexibleActivitySuitable", Configuration::class.java)
                .invoke(null, resources.configuration) as Boolean
        } catch (e: ClassNotFoundException) {
            LogUtils2.logError("VerifySettingActivity", "isFlexibleActivitySuitable error:${e.message}")
            false
        } catch (e: NoSuchMethodException) {
            LogUtils2.logError("VerifySettingActivity", "isFlexibleActivitySuitable error:${e.message}")
            false
        } catch (e: SecurityException) {
            LogUtils2.logError("VerifySettingActivity", "isFlexibleActivitySuitable error:${e.message}")
            false
        } catch (e: IllegalAccessException) {
            LogUtils2.logError("VerifySettingActivity", "isFlexibleActivitySuitable error:${e.message}")
            false
        } catch (e: IllegalArgumentException) {
            LogUtils2.logError("VerifySettingActivity", "isFlexibleActivitySuitable error:${e.message}")
            false
        } catch (e: InvocationTargetException) {
            LogUtils2.logError("VerifySettingActivity", "isFlexibleActivitySuitable error:${e.message}")
            false
        } catch (e: ClassCastException) {
            LogUtils2.logError("VerifySettingActivity", "isFlexibleActivitySuitable error:${e.message}")
            false
        }
        LogUtils2.logInfo(
            "VerifySettingActivity",
            "initAppBarLayout isFlexibleActivitySuitable:$isFlexibleActivitySuitable"
        )
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setIsTitleCenterStyle(false)
        val toolbarMenu = toolbar.menu
        toolbarMenu.clear()
        // The cancel icon is used when a floating window is suitable, and the back arrow
        // otherwise.
        val navigationIconResource = if (isFlexibleActivitySuitable) {
            R.drawable.coui_menu_ic_cancel
        } else {
            R.drawable.coui_back_arrow
        }
        toolbar.setNavigationIcon(navigationIconResource)
        title = getString(R.string.set_up)
    }

    /**
     * Called by BiometricAuthCallback and by the click and dismiss listeners for action 0. Success
     * saves the toggled state, and failure reverts the switch at once.
     */
    fun onSecurityVerifyResult(success: Boolean) {
        LogUtils2.logInfo("VerifySettingActivity", "security verify result:$success")
        if (success) {
            LogUtils2.logInfo(
                "VerifySettingActivity",
                "mPreference.mCOUISwitchPreference.isChecked:${preferenceFragment.switchPreference.isChecked}"
            )
            // The saved value is the inverse of the current checked state: unchecked now saves 0,
            // and checked saves -1.
            val checked = !preferenceFragment.switchPreference.isChecked
            isVerifying = true
            // The every-time label is prepared whichever way the switch goes, and is shown only if
            // the save succeeds.
            verifyDurationText = getString(R.string.verify_duration_every_time)
            viewModel?.saveVerifySettingParams(
                if (checked) 0 else -1,
                digitalKeyId,
                controlType
            )
        } else {
            // Failure stops any loading animation on the switch and inverts its checked state
            // without saving anything.
            val switchWidget = preferenceFragment.switchPreference.getSwitchView()
            if (switchWidget is COUISwitch) {
                switchWidget.stopLoading()
            }
            preferenceFragment.switchPreference.isChecked =
                !preferenceFragment.switchPreference.isChecked
        }
    }
}
