/*
 * Runs one verification for a company, either as a fingerprint prompt (input type "2") or as a
 * security-code keypad (type "1"), with the type, company id and code length read from intent
 * extras in onCreate. The activity calls VerifyViewModel to report success or cancellation and
 * observes its LiveData to reset the lock, show wait text, show a result dialog or close. Whenever
 * the biometric path cannot go on (no usable fingerprint, no secure keyguard, or a lockout),
 * startVerifyAgain replaces this screen with a fresh instance in code mode. Leaving through back,
 * pause or a user-leave hint reports a cancel.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.hardware.biometrics.BiometricManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.lockview.COUINumericKeyboard
import com.garberex.appcompat.lockview.COUISimpleLock
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.VerifyViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.VerifyData
import com.oplus.carlink.domain.utils.LogUtils2
import fingerprint.FingerprintSupportChecker
import app.carcontrol.listeners.AuthVerifyClickListener
import app.cache.JsonCacheManager
import dialog.CoUIAlertDialogBuilder
import java.util.LinkedList

class VerifyActivity : BaseActivity() {
    private val hintTextView: TextView by bindView(R.id.hintTv)

    private val errorTextView: TextView by bindView(R.id.errorTv)

    private val cancelImageView: ImageView by bindView(R.id.cancelIv)

    internal val keyboardView: COUINumericKeyboard by bindView(R.id.keyboardView)

    internal val simpleLock: COUISimpleLock by bindView(R.id.simpleLock)

    /**
     * Created on first access; ViewModelProvider scoped to this activity returns the same instance
     * across configuration changes.
     */
    internal val viewModel: VerifyViewModel by lazy {
        val factory = CarControlModelFactory.getInstance(application)
        ViewModelProvider(this, factory).get(VerifyViewModel::class.java)
    }

    /**
     * 验证方式：1. 安全码验证； 2. 生物识别验证。 默认生物识别验证。
     */
    internal var verifyInputType: String = "2"
    /**
     * Filled from the intent in onCreate and passed to every view model call and to any relaunch,
     * so the replacement screen verifies the same company.
     */
    internal var companyId: String = ""
    /**
     * The default 6 holds before onCreate and when the intent lacks the extra; startVerifyAgain
     * forwards it unchanged.
     */
    internal var securityCodeLength: Int = 6

    private var companyInfo: CompanyInfo? = null

    /**
     * Built at most once per activity, in the fingerprint branch, and dropped in onDestroy.
     */
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * Baseline for spotting a night-mode switch; set at the end of onCreate and after each
     * configuration change that keeps the night bit.
     */
    private var uiMode: Int = 0

    /**
     * The result dialog on screen, kept so a newer result or onDestroy can dismiss it; null when
     * none exists or after an OK result.
     */
    private var dialog: AlertDialog? = null

    //主要是针对安全码的输入和删除
    internal val inputBuffer: LinkedList<String> = LinkedList()

    /**
     * Relaunches this activity forced into code mode ("1"), carrying over companyId and
     * securityCodeLength. NEW_TASK with CLEAR_TASK clears the current task, and every caller also
     * calls finish(), so the old instance does not stay behind the new one.
     */
    private fun startVerifyAgain() {
        val intent = Intent(this@VerifyActivity, VerifyActivity::class.java)
        intent.putExtra(
            "oplus.intent.extra.verify_input_type",
            "1"
        )
        intent.putExtra("oplus.intent.extra.company_id", companyId)
        intent.putExtra("oplus.intent.extra.security_code_length", securityCodeLength)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ComponentUtils.startActivitySafely(this@VerifyActivity, intent)
    }

    /**
     * Default back handling runs first, then the cancel is reported with true.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        LogUtils2.logInfo(TAG, "onBackPressed")
        viewModel.verifyUserCancel(companyId, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils2.logInfo(TAG, "onConfigurationChanged()")

        // Only the night bit of the two uiMode values is compared, since Kotlin's infix and binds
        // tighter than !=. Example: stored 0x11 (normal, night no) and new 0x21 (night yes) mask
        // to 0x00 and 0x20, which differ, so verification is cancelled and the screen closes
        // instead of being redrawn.
        if (newConfig.uiMode and Configuration.UI_MODE_NIGHT_YES !=
            uiMode and Configuration.UI_MODE_NIGHT_YES
        ) {
            LogUtils2.logInfo(TAG, "Night mode change, cancel verification")
            viewModel.verifyUserCancel(companyId, true)
            finish()
            return
        }

        // Reached only when the night bit is unchanged, so the baseline follows the other uiMode
        // changes.
        uiMode = newConfig.uiMode
        keyboardView.postDelayed(ShowKeyboardRunnable(this), 100)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        // The layout may lack status_bar_layout; the background view is inserted at its front only
        // when it exists.
        val oldStatusBarLayout: LinearLayout? = findViewById(R.id.status_bar_layout)
        val view: View = createBackgroundImageView()
        oldStatusBarLayout?.addView(view, 0, view.layoutParams)

        // The service is bound and company info is requested before the input type is checked, so
        // both happen even when the activity relaunches itself below.
        viewModel.bindService()
        // A missing extra yields "", which matches neither mode: no prompt starts and keyboard,
        // lock and hint stay gone. The declared default "2" is overwritten either way.
        verifyInputType = (intent?.getStringExtra("oplus.intent.extra.verify_input_type") ?: "")
        companyId = (intent?.getStringExtra("oplus.intent.extra.company_id") ?: "")
        securityCodeLength =
            intent.getIntExtra("oplus.intent.extra.security_code_length", 6)
        LogUtils2.logDebugLong(TAG, "get input type: $verifyInputType")
        viewModel.getCompanyInfo(companyId)
        // Fingerprint mode first checks that biometrics are usable. Android Q and later use
        // BiometricManager.canAuthenticate; older versions use FingerprintSupportChecker, which
        // needs both hardware and an enrolled fingerprint.
        if (verifyInputType == "2") {
            //查看是否支持指纹识别
            val mgr: BiometricManager?
            val fpSupportChecker: FingerprintSupportChecker?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mgr = getSystemService(BiometricManager::class.java)
                fpSupportChecker = null
            } else {
                mgr = null
                fpSupportChecker = FingerprintSupportChecker(this)
            }
            // The same SDK test as above chooses the branch, so each branch reads the checker that
            // was assigned for that SDK level.
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mgr!!.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
            } else {
                fpSupportChecker!!.hasHardware() && fpSupportChecker.hasEnrolled()
            }

            // Falls back to code mode and returns before any listener or observer is registered.
            if (!result) {
                LogUtils2.logErrorWithTag(TAG, "not supported finger print")
                startVerifyAgain()
                finish()
                return
            }
        }

        cancelImageView.setOnClickListener(AuthVerifyClickListener(2, this))

        // Keypad, lock dots and hint are shown only in code mode.
        val visibility =
            if (verifyInputType == "1") View.VISIBLE
            else View.GONE
        keyboardView.visibility = visibility
        simpleLock.visibility = visibility
        hintTextView.visibility = visibility
        if (verifyInputType == "2") {
            val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // isDeviceSecure is false when no PIN, pattern or password is set; the screen then
            // switches to code mode instead of prompting.
            val isSecure = km.isDeviceSecure
            if (!isSecure) {
                LogUtils2.logErrorWithTag(TAG, "km is not available")
                startVerifyAgain()
                finish()
            } else {
                // mainExecutor delivers the callbacks on the main thread, which BiometricCallback
                // needs because it sets LiveData with value.
                if (biometricPrompt == null) {
                    biometricPrompt =
                        BiometricPrompt(
                            this,
                            mainExecutor,
                            BiometricCallback(viewModel, companyId)
                        )
                }

                LogUtils2.logInfo(TAG, "show biometric prompt")
                // BiometricPrompt requires negative button text when device credentials are not
                // allowed; with confirmation not required, passive biometrics succeed without an
                // extra tap.
                val promptInfo = BiometricPrompt.PromptInfo.Builder().apply {
                    setTitle(getString(R.string.use_fingerprint_verify))
                    setNegativeButtonText(getString(R.string.cancel))
                    setDeviceCredentialAllowed(false)
                    setConfirmationRequired(false)
                }.build()

                biometricPrompt?.authenticate(promptInfo)
            }
        }else if (verifyInputType  == "1") {
            // Code mode: the right key becomes delete, the keypad animates in after 167 ms, and
            // PinKeyboardListener receives the key taps.
            keyboardView.setRightStyle(keyboardView.mDeleteStyle)
            val animator = keyboardView.getEnterAnim()
            animator.startDelay = 167
            animator.start()
            keyboardView.setOnClickItemListener(PinKeyboardListener(this))
        }

        // BiometricCallback sets this true on lockout; the prompt is then cancelled and the screen
        // relaunches in code mode.
        viewModel.verifyingState.observe(this) {
            if (it == true) {
                biometricPrompt?.cancelAuthentication()
                startVerifyAgain()
                finish()
            }
        }
        // Any timeout event counts as a failed entry: the lock plays its failure animation, typed
        // digits are discarded and input is enabled again for a new attempt.
        viewModel.timeoutEvent.observe(this){
            LogUtils2.logInfo(TAG, "timeout, input again.")
            simpleLock.run {
                failedAnimator.start()
                setFailed(true)
            }

            inputBuffer.clear()
            keyboardView.isEnabled = true
            simpleLock.isEnabled = true
        }

        // The info is cached, and in code mode the hint names the company; a null info or name
        // leaves the name empty.
        viewModel.companyInfo.observe(this) {
            companyInfo = it
            hintTextView.text = if ((verifyInputType  == "2")) {
                getString(R.string.use_fingerprint_verify)
            } else {
                getString(
                    R.string.input_secure_code,
                    it?.companyName ?: ""
                )
            }
        }

        // Only a true value resets the input, in the same way as a timeout.
        viewModel.tickerFinished.observe(this) {
            if (it == true) {
                simpleLock.run {
                    failedAnimator.start()
                    setFailed(true)
                }

                inputBuffer.clear()
                keyboardView.isEnabled = true
                simpleLock.isEnabled = true
            }
        }

        // The wait text replaces whatever hint was set, including the company prompt.
        viewModel.waitTimeText.observe(this) {
            hintTextView.text = it
        }

        viewModel.verifyResult.observe(this) {
            // An earlier result dialog is dismissed first, so at most one is on screen.
            dialog?.let { dialog ->
                if (dialog.isShowing) dialog.dismiss()
            }

            // The result is VerifyResult(code, data) as VerifyManager sends it: code 4 (the
            // verify step done) closes the screen; any other code shows the message of the
            // VerifyData the payload carries, and the screen closes when that dialog is dismissed.
            dialog = if (it.code == VERIFY_OK) {
                finish()
                LogUtils2.logDebug(TAG, "onVerifyOk: okStatus = ${it.code}")
                null
            } else {
                // A payload that does not parse or has no msg falls back to the generic error
                // text. The positive button has no listener, so it only dismisses, and
                // DismissListener(1) then runs the finish lambda.
                val message = JsonCacheManager.fromJson(VerifyData::class.java, it.data)?.msg
                CoUIAlertDialogBuilder(this)
                    .setTitle(R.string.tips)
                    .setMessage(message ?: getString(R.string.generic_error_message))
                    .setPositiveButton(R.string.i_known, null)
                    .setOnDismissListener(DismissListener(1) { finish() })
                    .show()
            }
        }

        // A false value only logs and leaves the screen open.
        viewModel.cancelNotice.observe(this) {
            if (it == true) {
                finish()
            } else {
                LogUtils2.logInfo(TAG, "something error when cancel")
            }
        }

        // Read after all setup; the first onConfigurationChanged compares against this.
        uiMode = resources.configuration.uiMode
    }

    override fun onDestroy() {
        super.onDestroy()

        LogUtils2.logDebugLong(TAG, "onDestroy")
        biometricPrompt = null
        // Dismissing a dialog that is still showing keeps it from outliving the activity window.
        if(dialog?.isShowing == true){
            dialog?.dismiss()
        }
        dialog = null
    }

    override fun onPause() {
        super.onPause()
        LogUtils2.logInfo(TAG, "onPause()")
        // Reports a cancel with true on every pause, whatever caused it.
        viewModel.verifyUserCancel(companyId, true)
    }

    /**
     * Android calls this just before onPause when the user leaves through Home or a similar
     * action. That path reports a cancel with false here and then with true from onPause.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        LogUtils2.logInfo(TAG, "onUserLeaveHint")
        viewModel.verifyUserCancel(companyId, false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        LogUtils2.logInfo(TAG, "hasFocus = $hasFocus")
        // Views have real positions once the window has focus, so the margin is computed then.
        if (hasFocus) {
            adjustKeyboardMargin()
        }
    }

    /**
     * Sets the keyboard's bottom margin from where the lock's bottom edge sits relative to the
     * keyboard's top, using designMargin as the reference value.
     */
    private fun adjustKeyboardMargin() {
        val params = keyboardView.layoutParams as ConstraintLayout.LayoutParams
        val designMargin = resources.getDimension(R.dimen.keyboard_view_margin_bottom).toInt()
        val bottom = simpleLock.bottom
        val top = keyboardView.top
        val currentMargin= params.bottomMargin
        LogUtils2.logDebugLong(
            "VerifyViewModel",
            "bottom = $bottom, top = $top, currentMargin = $currentMargin, designMargin = $designMargin"
        )

        // Reduce the keyboard's bottom margin so that it does not overlap the lock view
        var newMargin = designMargin
        // Margin still at the design value: any overlap shrinks it by that amount. Example with
        // designMargin 100: lock bottom 520 and keyboard top 500 give an overlap of 20 and a
        // margin of 80. An overlap of 150 is above 100 and gives 0, and no overlap keeps 100.
        if (currentMargin == designMargin) {
            if (bottom > top) {
                val overlap = bottom - top
                newMargin = if (overlap <= designMargin) designMargin - overlap else 0
            }
        } else if (bottom <= top) {
            // Margin already changed and no overlap now: the existing gap is added back. Example:
            // current 60, top 530 and bottom 500 give 90. A sum above designMargin leaves
            // designMargin.
            val gapMargin = top - bottom + currentMargin
            if (gapMargin <= designMargin) {
                newMargin = gapMargin
            }
        } else {
            // Margin already changed and still overlapping: the shrink already applied
            // (designMargin - currentMargin) plus the new overlap is taken from designMargin.
            // Example with designMargin 100: current 80, bottom 510 and top 500 give an overlap of
            // 30 and a margin of 70.
            val overlap = designMargin - currentMargin + (bottom - top)
            newMargin = if (overlap <= designMargin) designMargin - overlap else 0
        }

        LogUtils2.logInfo("VerifyViewModel", "newMargin = $newMargin")
        params.bottomMargin = newMargin
        // Assigning layoutParams back requests a new layout with the new margin.
        keyboardView.layoutParams = params
    }

    /**
     * Maps BiometricPrompt outcomes onto the view model for one company.
     */
    class BiometricCallback(private val viewModel: VerifyViewModel, private val companyId: String) :
        BiometricPrompt.AuthenticationCallback() {
        @SuppressLint("RestrictedApi")
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            LogUtils2.logErrorWithTag(TAG, "onAuthenticationError $errorCode, string = $errString")
            // Cancel-type errors report a user cancel with false. ERROR_LOCKOUT sets
            // verifyingState, which the activity turns into a switch to code mode. Any other code
            // is only logged.
            if (errorCode == BiometricPrompt.ERROR_CANCELED
                || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                || errorCode == BiometricPrompt.ERROR_USER_CANCELED
            ) {
                viewModel.verifyUserCancel(companyId, false)
            } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                viewModel.verifyingState.value = true
            }
        }

        /**
         * Called for a single fingerprint that was not recognised; the prompt stays open for
         * another try, so only a log entry is made.
         */
        override fun onAuthenticationFailed() {
            LogUtils2.logErrorWithTag(TAG, "onAuthenticationFailed")
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            LogUtils2.logDebugLong(TAG, "onAuthenticationSucceeded")
            // On success this fixed string is sent to verifyOk together with companyId.
            viewModel.verifyOk("biometric_verify_ok:true", companyId)
        }
    }

    companion object {
        private const val TAG = "VerifyActivity"
        const val INDEX = 0
        /** The code VerifyManager sends when the verify step is done (the mini verify screen reads the same). */
        private const val VERIFY_OK = 4
    }
}
